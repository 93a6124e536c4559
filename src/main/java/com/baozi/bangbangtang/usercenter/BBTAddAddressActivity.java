/*
 * Form screen that adds a new delivery address or edits an existing one, chosen by whether the
 * launching intent carries a non-empty "flag" extra. In edit mode the fields are prefilled from
 * intent extras and a delete button is shown. The region comes from BBTProSelectActivity through
 * onActivityResult. saveAddress validates the fields, then calls addAddress or updateAddress;
 * these post JSON via HttpRequestManager and finish the activity with a result once the server
 * replies. orderFlag and state are copied from the launch intent and handed on to the server or
 * the caller.
 */
package com.baozi.bangbangtang.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.common.AddressCardHelpDialog;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.message.BBTProSelectActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.Address;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BBTAddAddressActivity extends BaseActivity{
	
	private ImageView whyButton;
	private EditText nameEdit,phoneEdit,detailEdit;
	private Button deleteButton;
	private CheckBox defaultCheck;
	private EditText cardIdEdit;
	/**
	 * Result intent of the region picker. It stays null until a region is chosen and is read only
	 * by the add branches of saveAddress.
	 */
	private Intent regionIntent;
	InputMethodManager imm;
	private TextView addressText;
	private BBTActionBar actionBar;
	/**
	 * Sent to the server as "orderFlag" when the launching intent supplied it; null otherwise.
	 */
	private String orderFlag;
	/**
	 * Returned to the caller as the "state" extra after a successful add.
	 */
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_add);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		initViews();
		setListeners();
	}
	private void initViews(){
		nameEdit=(EditText) this.findViewById(R.id.address_name);
		phoneEdit=(EditText) this.findViewById(R.id.address_phone);
		addressText=(TextView) this.findViewById(R.id.address_add);
		detailEdit=(EditText) this.findViewById(R.id.address_message);
		whyButton=(ImageView) this.findViewById(R.id.bbt_address_why_btn);
		deleteButton=(Button) this.findViewById(R.id.delete_add);
		
		defaultCheck=(CheckBox) this.findViewById(R.id.bt_moren);
		cardIdEdit = (EditText) this.findViewById(R.id.zhangjianhao);
		
		// A non-empty "flag" extra marks edit mode. The other extras then describe the stored
		// address, with "diqu" as the region text already joined for display.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))) {
			nameEdit.setText(getIntent().getStringExtra("name"));
			phoneEdit.setText(getIntent().getStringExtra("mobile"));
			addressText.setText(getIntent().getStringExtra("diqu"));
			detailEdit.setText(getIntent().getStringExtra("location"));
			cardIdEdit.setText(getIntent().getStringExtra("cardId"));
			defaultCheck.setChecked(getIntent().getBooleanExtra("isDefault", false));
			deleteButton.setVisibility(View.VISIBLE);
			// In edit mode the keyboard is kept from opening on entry.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} 
		if (getIntent().getStringExtra("orderFlag") != null) {
			orderFlag = getIntent().getStringExtra("orderFlag");
		}
		if (getIntent().getStringExtra("state") != null) {
			state = getIntent().getStringExtra("state");
		}
		actionBar = (BBTActionBar) this.findViewById(R.id.bbt_address_setting_title);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		// A caller-supplied "add" extra replaces the default add title.
		if (getIntent().getStringExtra("add") != null) {
			actionBar.setTopTitle(getIntent().getStringExtra("add"));
		}else {
			actionBar.setTopTitle(getString(R.string.text_address_add_title));
		}
		actionBar.setRightButtonVisible(View.GONE);
		actionBar.setRightButton2Visible(View.GONE);
		// Of the title bar's right-side controls, only the enter button is shown; it triggers
		// saveAddress.
		actionBar.setEnterVisible(View.VISIBLE);
	}
	
	private void setListeners(){
		deleteButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BBTAddAddressActivity.this);
				builder.setTitle(getString(R.string.text_dialog_title));
				builder.setMessage(getString(R.string.text_address_delete_message));
				builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the delete request is sent here. The screen finishes with RESULT_OK
						// at once, before the server answers, so the delete toast from
						// deleteAddress appears after the caller resumes.
						deleteAddress(getIntent().getStringExtra("id"));
						dialog.dismiss();
						setResult(Activity.RESULT_OK);
						finish();
						overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
						
					}
				});
				builder.setNegativeButton(getString(R.string.text_dialog_cancel),null);
				builder.show();
			}
		});
		actionBar.setBackButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back button returns BBTOrderConfirmActivity.REQUEST_CODE_EXTRA as
				// the result code. The system back key sets no result.
				setResult(BBTOrderConfirmActivity.REQUEST_CODE_EXTRA);
				finish();
				overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
			}
		});
		
		actionBar.setEnterListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				saveAddress();
			}
		});
		
		whyButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				final AddressCardHelpDialog dialog=new AddressCardHelpDialog(BBTAddAddressActivity.this);
				dialog.setEnterClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		addressText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(BBTAddAddressActivity.this,BBTProSelectActivity.class);
				// onActivityResult does not check request code 6; any OK result is read as a
				// picked region.
				startActivityForResult(i, 6);
				overridePendingTransition(R.anim.activity_new,R.anim.activity_new_exit);
			}
		});
	}
	protected void saveAddress() {
		final String name=nameEdit.getText().toString();
		// Only phone and card id are trimmed, so a name made only of spaces passes the empty check
		// and is sent as typed.
		final String phone=phoneEdit.getText().toString().trim();
		final String addressAdd=addressText.getText().toString();
		final String adressMessage=detailEdit.getText().toString();
		final String cardId = cardIdEdit.getText().toString().trim();
		final Boolean isDefaultAddress=defaultCheck.isChecked();
		// One builder serves every validation message. The first check that fails in the chain
		// below shows its warning, and nothing is sent.
		AlertDialog.Builder builder=new AlertDialog.Builder(BBTAddAddressActivity.this);
		builder.setNegativeButton(getString(R.string.text_dialog_ok), null);
		builder.setTitle(getString(R.string.text_dialog_warning));
		if (TextUtils.isEmpty(name)) {
			builder.setMessage(getString(R.string.text_address_check_name));
			builder.show();
		} else if(TextUtils.isEmpty(phone)){
			builder.setMessage(getString(R.string.text_address_check_phone));
			builder.show();
		} else if(TextUtils.isEmpty(addressAdd)){
			builder.setMessage(getString(R.string.text_address_check_diqu));
			builder.show();
		} else if (TextUtils.isEmpty(adressMessage)) {
			builder.setMessage(getString(R.string.text_address_check_dizhi));
			builder.show();
		} else if (phone.length() < 11) {
			builder.setMessage(getString(R.string.text_address_check_phone_length));
			builder.show();
		}  else if (phone.length() == 12) {
			// A 12-character number asks the user to confirm it. Re-edit clears the field, while
			// OK runs the same add-or-edit dispatch as the final branch.
			builder.setTitle(null);
			builder.setMessage(getString(R.string.text_address_check_phone_hk)+phone);
			// This replaces the plain OK set above as the negative button.
			builder.setNegativeButton(getString(R.string.text_address_reedit_phone),new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					phoneEdit.setText(""); 
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!TextUtils.isEmpty(getIntent().getStringExtra("flag"))){ //true,代表修改地址，false代表是添加地址
						// The two calls differ only in the last argument; passing null keeps
						// "orderFlag" out of the request body.
						if (orderFlag != null) {
							updateAddress(getIntent().getStringExtra("id"),name,phone,
									(getIntent().getStringExtra("pro")),(getIntent().getStringExtra("city")),
									(getIntent().getStringExtra("distr")), adressMessage, cardId, null, null, isDefaultAddress, orderFlag);
						} else {
							updateAddress(getIntent().getStringExtra("id"),name,phone,
									(getIntent().getStringExtra("pro")),(getIntent().getStringExtra("city")),
									(getIntent().getStringExtra("distr")), adressMessage, cardId, null, null, isDefaultAddress, null);
						}
					}else{
						// Add mode takes the region parts from the picker's result intent, not
						// from the launch extras.
						if (orderFlag != null) {
							addAddress(name, phone, regionIntent.getStringExtra("pro"), regionIntent.getStringExtra("city"), 
									regionIntent.getStringExtra("distr"), adressMessage, cardId, null, null, isDefaultAddress, orderFlag);
						} else {
							addAddress(name, phone, regionIntent.getStringExtra("pro"), regionIntent.getStringExtra("city"), 
									regionIntent.getStringExtra("distr"), adressMessage, cardId, null, null, isDefaultAddress, null);
						}
					}
				}
			});
			builder.show();
		} else {
			if(!TextUtils.isEmpty(getIntent().getStringExtra("flag"))){ //true,代表修改地址，false代表是添加地址
				// In edit mode the region sent is the launch extras "pro"/"city"/"distr", which a
				// region picked here replaces (onActivityResult).
				if (orderFlag != null) {
					updateAddress(getIntent().getStringExtra("id"),name,phone,(getIntent().getStringExtra("pro")),(getIntent().getStringExtra("city")),
							(getIntent().getStringExtra("distr")), adressMessage, cardId, null, null, isDefaultAddress, orderFlag);
				} else {
					updateAddress(getIntent().getStringExtra("id"),name,phone,(getIntent().getStringExtra("pro")),(getIntent().getStringExtra("city")),
							(getIntent().getStringExtra("distr")), adressMessage, cardId, null, null, isDefaultAddress, null);
				}
			}else{
				if (orderFlag != null) {
					addAddress(name, phone, regionIntent.getStringExtra("pro"), regionIntent.getStringExtra("city"), 
							regionIntent.getStringExtra("distr"), adressMessage, cardId, null, null, isDefaultAddress, orderFlag);
				} else {
					addAddress(name, phone, regionIntent.getStringExtra("pro"), regionIntent.getStringExtra("city"), 
							regionIntent.getStringExtra("distr"), adressMessage, cardId, null, null, isDefaultAddress, null);
				}
			}
		}	
	}
	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK updates the region; a cancelled picker leaves the previous choice and
		// text in place.
		if (resultCode == Activity.RESULT_OK) {
			// The shown text is the three parts joined with no separator. The full intent is kept
			// so the add branch can read each part later; an edit reads them from its own extras.
			addressText.setText(data.getStringExtra("pro")+data.getStringExtra("city")+data.getStringExtra("distr"));
			regionIntent = data;
			getIntent().putExtras(data);
		}
	}
	// add address
	protected void addAddress(String name, String mobile, String province, String city, String district, 
			String location, String cardId, String frontPic, String backPic, Boolean isDefault,String orderFlag) {
		// Keys are the request's field names. frontPic and backPic are null in every call made
		// from this screen.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name",name);
		params.put("mobile", mobile);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("location", location);
		params.put("cardId", cardId);
		params.put("frontPic",frontPic);
		params.put("backPic",backPic);
		params.put("isDefault", isDefault);
		// orderFlag is added only when set, so a plain add sends no such key.
		if (orderFlag != null) {
			params.put("orderFlag", orderFlag);
		}
		Response.Listener successListener = new Response.Listener() {
			@Override
            public void onResponse(Object o) {
				handleAddResponse((BBTRespondData)o);
			}
			public void handleAddResponse(BBTRespondData data) {
				// Errno "204011" and any code other than "0" are ignored, and the activity stays
				// open with the form intact.
				if (data.errno.equals("204011")) {
				} else if (data.errno.equals("0")) {
					 // On success, the response data is parsed as an Address and its id is
					 // returned to the caller as "addressId", with "state" added when this screen
					 // was launched with one.
					 Address add = GsonHelper.fromJson(data.data, Address.class);
					 Intent intent = new Intent();
					 intent.putExtra("addressId", add.addressId);
					 if (state != null) {
						 intent.putExtra("state", state);
					}
					 setResult(Activity.RESULT_OK,intent);
					 finish();
					 overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
					 Toast.makeText(BBTAddAddressActivity.this, getString(R.string.text_address_add_ok), Toast.LENGTH_LONG).show();
				}
			}
		};
		
		
		// Any request failure shows a toast and ends the screen with RESULT_CANCELED, discarding
		// the typed form.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(BBTAddAddressActivity.this, getString(R.string.text_address_add_error),Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
			}
		};
		
		JSONObject jsonObj = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getAddAddressUrl(),jsonObj, 
				successListener, errorListener);
	}
	
	protected void updateAddress(String addressId, String name, String mobile, String province, String city, String district, 
			String location, String cardId, String frontPic, String backPic, Boolean isDefault,String orderFlag) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The body is the same as in addAddress plus the addressId of the record being edited.
		params.put("addressId", addressId);
		params.put("name",name);
		params.put("mobile", mobile);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("location", location);
		params.put("cardId", cardId);
		params.put("frontPic",frontPic);
		params.put("backPic",backPic);
		params.put("isDefault", isDefault);
		if (orderFlag != null) {
			params.put("orderFlag",orderFlag);
		}
		
		Response.Listener successListener = new Response.Listener() {
			@Override
            public void onResponse(Object o) {
				handleUpdateResponse((BBTRespondData)o);
			}
			public void handleUpdateResponse(BBTRespondData data) {
				 if (data.errno.equals("204011")) {
					
				}else if (data.errno.equals("0")) {
					 // Success needs both errno "0" and non-null data; otherwise the screen stays
					 // open. Unlike an add, no address id is returned to the caller.
					 if (data.data!=null) {
						 Toast.makeText(BBTAddAddressActivity.this, 
							getString(R.string.text_address_update_ok),Toast.LENGTH_LONG).show();
						 setResult(Activity.RESULT_OK);
						 finish();
						 overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
					}    
				}
			}
		};
				
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(BBTAddAddressActivity.this, 
						getString(R.string.text_address_update_error),Toast.LENGTH_LONG).show();
						setResult(Activity.RESULT_CANCELED);
						finish();
						overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
			}
		};
		 
		JSONObject jsonObj = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateAddressUrl(),jsonObj, 
				successListener, errorListener);
	}
	
	
	// delete address
	protected void deleteAddress(String addressId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("addressId", addressId);
		
		Response.Listener successListener = new Response.Listener() {
			@Override
            public void onResponse(Object o) {
				handleDeleteResponse((BBTRespondData)o);
			}
			public void handleDeleteResponse(BBTRespondData data) {		
				// Only errno "0" with data shows a toast; other codes are ignored silently, and
				// nothing here changes the activity result.
				if (data.errno.equals("0")) {
					if (data.data!=null) {
						Toast.makeText(BBTAddAddressActivity.this, getString(R.string.text_address_delete_ok),Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed delete only shows a toast, since the screen has already returned
				// RESULT_OK to its caller.
				Toast.makeText(BBTAddAddressActivity.this, getString(R.string.text_address_delete_error), Toast.LENGTH_SHORT).show();
			}
		};
		
		JSONObject jsonObj = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteAddressUrl(),jsonObj, 
				successListener, errorListener);
	}
	@Override
	public void onBackPressed() {
		// The base call finishes the activity; the lines after it apply the same exit animation as
		// the other finish paths.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
	}
}
