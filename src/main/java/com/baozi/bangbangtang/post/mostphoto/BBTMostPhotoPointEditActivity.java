/*
 * Edits one tagged point on a multi-photo post and hands it back to the caller as a MsgPoint under
 * the result extra "get_msg_point". A point either links a store item chosen in a login-gated
 * picker (msgType 1) or describes a user-created item by brand, category, color and age (msgType
 * 2). onCreate reads the incoming point, wires the pickers and loads data for its mode.
 * onActivityResult and the age dialog fill in the fields. The submit button then returns the point
 * at once, creates the item on the server, or updates it. A non-null selectedItem decides the
 * path: once set, submit ignores the manual fields.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateUserItem;
import com.baozi.bangbangtang.model.GetMultiLookItemData;
import com.baozi.bangbangtang.model.UserItem;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.Category;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newusercenter.SizeSelectDialog;
import com.baozi.bangbangtang.post.BBTLookEditPointActivity;
import com.baozi.bangbangtang.post.BBTNewSelectCommoditAcitvity;
import com.baozi.bangbangtang.post.BBTSelectClassifyActivity;
import com.baozi.bangbangtang.post.BBTSelectColorActivity;
import com.baozi.bangbangtang.post.BBTSelectSuggestActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTMostPhotoPointEditActivity extends BaseActivity{
	/**
	 * Intent extra key under which the caller passes the MsgPoint to edit; it is read once in
	 * onCreate.
	 */
	public static final String EXTRA_SEND_MSG_POINT = "send_msg_point";
	/**
	 * Extra key the store picker (request code 11) uses to return the chosen Item.
	 */
	public static final String EXTRA_SEND_ITEM_FROM_STORE = "send_item_from_store";
	/**
	 * Labels offered by the age dialog; a position in this array is what selectedAgeIndex holds.
	 */
	private String[] AGE_OPTIONS = new String[] {"宝宝孕育中", "0岁+", "1岁+", "2岁+", "3岁+", "4岁+", "5岁+", "6岁+", "7岁+"};
	private List<String> ageOptions;
	/**
	 * Index last picked in the age dialog, passed back in to preselect it. Only the dialog changes
	 * it, so it stays 0 when the age text was preloaded from msgPoint.age.
	 */
	private int selectedAgeIndex = 0;
	/**
	 * Point being edited, changed in place and sent back as the result. It is null when the intent
	 * had no extras, and then the manual submit branch does nothing.
	 */
	private MsgPoint msgPoint;
	//top bar
	private TextView actionBarBackView;
	private Button actionBarSubmitButton;
	
	//commodity
	private LinearLayout commodityLayout;
	
	private LinearLayout itemEditLayout;
	private LinearLayout brandLayout;
	private TextView brandEditView;
	private LinearLayout classifyLayout;
	private TextView classifyEditView;
	private LinearLayout colorLayout;
	private TextView colorEditView;
	private LinearLayout ageLayout;
	private TextView ageEditView;
	
	/**
	 * Store item currently shown, set only by showItem; while it is non-null, submit returns a
	 * type-1 point without calling the server.
	 */
	private Item selectedItem;
	private LinearLayout itemLayout;
	private ImageView itemImageView;
	private TextView itemNameView;
	
	private ImageView userPicView;//用户头像
	private ImageView likeSelectButton;
	
	/**
	 * Category id from the classify picker, sent with create or update; it stays null until that
	 * picker returns.
	 */
	private String selectedClassifyId;
	/**
	 * Color id from the color picker, sent like selectedClassifyId and null until that picker
	 * returns.
	 */
	private String selectedColorId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_photo_point_edit);
		EventBus.getDefault().register(this);
		
		// Sets the blurred backdrop; each picker below is started from onBlurComplete so that blur is
		// ready before the next screen opens.
		BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
		Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
        	msgPoint = (MsgPoint)bundle.getSerializable(EXTRA_SEND_MSG_POINT);
        }
        ageOptions = Arrays.asList(AGE_OPTIONS);
        
		actionBarBackView = (TextView)findViewById(R.id.bbt_most_photo_edit_point_actionbar_back);
		actionBarBackView.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				finish();
			}
		});
		
		actionBarSubmitButton = (Button)findViewById(R.id.bbt_most_photo_edit_point_actionbar_enter);
		actionBarSubmitButton.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				// Store-item path: copies the item id and brand name, turns the like toggle into
				// likeDegree 1 or 0, marks msgType 1 and closes with RESULT_OK right away.
				if(selectedItem != null)
				{
					msgPoint.itemId = selectedItem.itemId;
					if(selectedItem.brand != null)
					{
						msgPoint.msg = selectedItem.brand.name;
					}
					if(likeSelectButton.isSelected())
					{
						msgPoint.likeDegree = 1;
					}
					else
					{
						msgPoint.likeDegree = 0;
					}
					msgPoint.msgType = 1;
					Intent intent = new Intent();
					intent.putExtra("get_msg_point", msgPoint);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else if(msgPoint != null)
				{
					// Manual path: only the brand is required; the age text may be empty and is
					// sent as the visible label, not as an index.
					String brand = brandEditView.getText().toString();
					String age = ageEditView.getText().toString();
					if(!TextUtils.isEmpty(brand))
					{
						// An existing itemId means the point already has a server item, so it is
						// updated in place; otherwise a new one is created and its id is filled in
						// on success.
						if(msgPoint.itemId != null)
						{
							updateItem(msgPoint.itemId, brand, selectedColorId, selectedClassifyId, age);
						}
						else
						{
							createItem(brand, selectedColorId, selectedClassifyId, age);
						}
					}
					else
					{
						// Shown when the brand label is empty; nothing is sent and the screen
						// stays open.
						Toast.makeText(BBTMostPhotoPointEditActivity.this, "请填写品牌", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		commodityLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_commodity_layout);
		commodityLayout.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				// Store picking needs an access token. Without one the login screen opens instead,
				// and the login event later reloads the look data through onEvent.
				BlurBehind.getInstance().execute(
					BBTMostPhotoPointEditActivity.this, new OnBlurCompleteListener()
					{
						@Override
						public void onBlurComplete()
						{
							String token = SettingsStore.getInstance().getAccessToken();
							if(token != null && token.length() > 0)
							{
								Intent intent = new Intent(BBTMostPhotoPointEditActivity.this, BBTNewSelectCommoditAcitvity.class);
								// Request code 11 is the only request code onActivityResult
								// checks.
								startActivityForResult(intent, 11);
								overridePendingTransition(R.anim.activity_look_start,
				            			R.anim.activity_look_start_finish);
							}
							else
							{
								BBTLoginActivity.start(BBTMostPhotoPointEditActivity.this);
							}
						}
					});
			}
		});
		
		itemEditLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_item_edit_layout);
		brandLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_brand_layout);
		brandEditView = (TextView)findViewById(R.id.bbtmost_photo_edit_point_brand_editview);
		brandLayout.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				BlurBehind.getInstance().execute(
					BBTMostPhotoPointEditActivity.this, new OnBlurCompleteListener()
					{
						@Override
						public void onBlurComplete()
						{
							Intent intent = new Intent(BBTMostPhotoPointEditActivity.this, BBTSelectSuggestActivity.class);
							// Request code 2 is not checked on return; the brand result is
							// recognised by its result code alone.
							startActivityForResult(intent, 2);
							overridePendingTransition(R.anim.activity_look_start,
			            			R.anim.activity_look_start_finish);
						}
					});
			}
		});
		classifyLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_classify_layout);
		classifyEditView = (TextView)findViewById(R.id.bbt_most_photo_edit_point_classify_editview);
		classifyLayout.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				BlurBehind.getInstance().execute(
					BBTMostPhotoPointEditActivity.this, new OnBlurCompleteListener()
					{
						@Override
						public void onBlurComplete()
						{
							Intent intent = new Intent(BBTMostPhotoPointEditActivity.this, BBTSelectClassifyActivity.class);
							// Request code 3; the classify result is likewise matched by its
							// result code.
							startActivityForResult(intent, 3);
							overridePendingTransition(R.anim.activity_look_start,
			            			R.anim.activity_look_start_finish);
						}
					});
			}
		});
		
		colorLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_color_layout);
		colorEditView = (TextView)findViewById(R.id.bbt_ost_photo_edit_point_color_editview);
		colorLayout.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				BlurBehind.getInstance().execute(
					BBTMostPhotoPointEditActivity.this, new OnBlurCompleteListener()
					{
						@Override
						public void onBlurComplete()
						{
							Intent intent = new Intent(BBTMostPhotoPointEditActivity.this, BBTSelectColorActivity.class);
							// Request code 4; the color result is matched by
							// BBTLookEditPointActivity's color result code.
							startActivityForResult(intent, 4);
							overridePendingTransition(R.anim.activity_look_start,
			            			R.anim.activity_look_start_finish);
						}
					});
			}
		});
		
		ageLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_age_layout);
		ageEditView = (TextView)findViewById(R.id.bbt_ost_photo_edit_point_age_editview);
		ageLayout.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				// Reopens the dialog at the last picked index, so a second opening starts where
				// the user left off.
				showAgeDialog(selectedAgeIndex);
			}
		});
		
		itemLayout = (LinearLayout)findViewById(R.id.bbt_most_photo_edit_point_item_layout);
		itemImageView = (ImageView)findViewById(R.id.bbt_most_photo_edit_point_item_imageview);
		itemNameView = (TextView)findViewById(R.id.bbt_most_photo_edit_point_item_name);
		userPicView = (ImageView)findViewById(R.id.bbt_most_photo_edit_point_bblike_user_pic);
		likeSelectButton = (ImageView)findViewById(R.id.bbt_most_photo_edit_point_bblike_select_btn);
		likeSelectButton.setOnClickListener(new DebouncedClickListener()
		{
			
			@Override
			public void onDebouncedClick(View v)
			{
				// The toggle keeps its state only in the view's selected flag, which submit,
				// createItem and updateItem read as likeDegree.
				likeSelectButton.setSelected(!likeSelectButton.isSelected());
			}
		});
		
		// Restores an existing point. The like flag comes from likeDegree. For msgType 1 the store
		// item is reloaded, and its response sets selectedItem. For msgType 2 the age label is
		// preloaded, the user item fills the brand, category and color fields, and a look load
		// with no id fetches the user picture.
		if(msgPoint != null && msgPoint.itemId != null)
		{
			if(msgPoint.likeDegree == 1)
			{
				likeSelectButton.setSelected(true);
			}
			else
			{
				likeSelectButton.setSelected(false);
			}
			if(msgPoint.msgType == 1)
			{
				loadLookItem(msgPoint.itemId);
			}
			else if(msgPoint.msgType == 2)
			{
				ageEditView.setText(msgPoint.age);
				loadUserItem(msgPoint.itemId);
				loadLookItem((String)null);
			}
		}
		else
		{
			// A new point has no item yet, so look data is fetched without an id.
			loadLookItem((String)null);
		}
	}
	
	/**
	 * Builds a fresh SizeSelectDialog over the age labels each time it is opened. The callback
	 * stores the chosen position and shows its label, and that label later becomes the age sent to
	 * the server.
	 */
	private void showAgeDialog(int selectIndex)
	{
		SizeSelectDialog sizeSelectDialog = new SizeSelectDialog(BBTMostPhotoPointEditActivity.this);
		sizeSelectDialog.setItems(ageOptions);
		sizeSelectDialog.setSelectedIndex(selectIndex);
		sizeSelectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener()
		{
			@Override
			public void onSelected(String size, int pos)
			{
				selectedAgeIndex = pos;
				ageEditView.setText(size);
			}
		});
		
		sizeSelectDialog.show();
	}
	
	/**
	 * Posts to the edit-multi-look endpoint. The body holds itemId only when one is given,
	 * otherwise it is empty. On errno "0" with data, the response is parsed into
	 * GetMultiLookItemData and its user picture and item are shown. Network errors are ignored, so
	 * the screen keeps whatever it showed.
	 */
	private void loadLookItem(String itemId)
	{
		JSONObject jsonObject = new JSONObject();
		if(!TextUtils.isEmpty(itemId))
		{
			try
			{
				jsonObject.put("itemId", itemId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
        
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getEditMultiLookItemUrl(),
	                jsonObject,
	                new Response.Listener<Object>()
	                {
	                    @Override
	                    public void onResponse(Object obj)
	                    {                       
	                        BBTRespondData respondData = (BBTRespondData) obj;
	                        handleRespond(respondData);
	                    }
	 
	                    public void handleRespond(BBTRespondData respondData)
	                    {
	                    	// errno is compared as the string "0"; any other code, or missing
	                    	// data, leaves the screen unchanged.
	                    	if(respondData.errno.equals("0") && respondData.data != null)
	                    	{
	                    		GetMultiLookItemData multiLookItemData = GsonHelper.fromJson(respondData.data, GetMultiLookItemData.class);
	                    		if(multiLookItemData != null)
	                    		{
	                    			//展示用户头像
	                    			showUserFace(multiLookItemData.user);
	                    			//展示作品
	                    			showItem(multiLookItemData.item);
	                    		}
	                    	}
	                    }
	                },
	                new Response.ErrorListener()
	                {
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                    }
	                });
	}
	
	/**
	 * Fetches a user-created item by id and, on errno "0", switches to the editable fields and
	 * fills brand, category and color text from it. Failures are ignored silently.
	 */
	private void loadUserItem(String itemId)
	{
		JSONObject jsonObject = new JSONObject();

        try
        {
        	jsonObject.put("itemId", itemId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        HttpRequestManager.getInstance().postRequest(
        		ApiUrls.getUserItemUrl(),
                jsonObject,
                new Response.Listener<Object>()
                {
                    @Override
                    public void onResponse(Object obj)
                    {                       
                        BBTRespondData respondData = (BBTRespondData) obj;
                        handleRespond(respondData);
                    }
 
                    public void handleRespond(BBTRespondData respondData)
                    {
                    	if(respondData.errno.equals("0") && respondData.data != null)
                    	{
                    		UserItem userItem = GsonHelper.getGson().fromJson(respondData.data, UserItem.class);
                    		if(userItem != null && userItem.item != null)
                    		{
                    			// Shows the edit form and hides the store-item card, the reverse
                    			// of showItem.
                    			itemEditLayout.setVisibility(View.VISIBLE);
                    			itemLayout.setVisibility(View.GONE);
                    			// Color is nested, so its name is taken only when a color object
                    			// exists; a null name then clears the color label.
                    			showItemAttributes(userItem.item.brand, userItem.item.categoryL2,
                    					userItem.item.color != null ? userItem.item.color.colorName : null);
                    		}
                    	}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                });
	}
	
	/**
	 * Loads the profile picture only when the response carried a user.
	 */
	private void showUserFace(User user)
	{
		if(user != null)
		{
			ImageHelper.displayImage(user.faceUrl, userPicView);
		}
	}
	
	/**
	 * Fills the manual field labels. A null brand or category leaves its label as it was. Category
	 * text joins both levels with a comma: L1 "A" and L2 "B" show as "A,B". The color label is
	 * always overwritten, even with null.
	 */
	private void showItemAttributes(Brand brand, Category category, String colorName)
	{
		if(brand != null)
		{
			brandEditView.setText(brand.name);
		}
		
		if(category != null)
		{
			classifyEditView.setText(category.categoryNameL1+","+category.categoryNameL2);
		}
		
		colorEditView.setText(colorName);
	}
	
	/**
	 * Switches the screen to store-item mode. A null item is ignored. Otherwise it becomes
	 * selectedItem, the form is hidden, the card shows the picture, and the brand name shows when
	 * the item has a brand.
	 */
	private void showItem(Item item)
	{
		if(item != null)
		{
			selectedItem = item;
			itemEditLayout.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);
			ImageHelper.displayImage(item.picUrl, itemImageView);
			if(item.brand != null)
			{
				itemNameView.setText(item.brand.name);
			}
		}
	}
	
	/**
	 * Creates a user item of createType "multiLook" from the manual fields. Only when errno is "0"
	 * and the server returns an itemId is that id written into msgPoint with msgType 2, the brand,
	 * age and like flag, and returned with RESULT_OK.
	 */
	private void createItem(final String brand, String colorId, String categoryId, final String age)
	{
		JSONObject jsonObject = new JSONObject();

        try
        {
        	jsonObject.put("brand", brand);
        	jsonObject.put("colorId", colorId);
        	jsonObject.put("categoryId", categoryId);
        	jsonObject.put("createType", "multiLook");
        	jsonObject.put("age", age);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // The loading indicator is closed first thing in both the success and error listeners, so
        // it never outlives the request.
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(
        		ApiUrls.getCreateUserItemUrl(),
                jsonObject,
                new Response.Listener<Object>()
                {
                    @Override
                    public void onResponse(Object obj)
                    {                       
                        BBTRespondData respondData = (BBTRespondData) obj;
                        handleRespond(respondData);
                    }
 
                    public void handleRespond(BBTRespondData respondData)
                    {
                    	dismissProgress();
                    	if(respondData.errno.equals("0") && respondData.data != null)
                    	{
                    		CreateUserItem createUserItem = GsonHelper.getGson().fromJson(respondData.data, CreateUserItem.class);
                    		// If any of these is missing the activity stays open with no message,
                    		// so the user can submit again.
                    		if(msgPoint != null && createUserItem != null && createUserItem.itemId != null)
                    		{
                    			msgPoint.msg = brand;
                    			msgPoint.itemId = createUserItem.itemId;
                    			msgPoint.msgType = 2;
                    			msgPoint.age = age;
                    			if(likeSelectButton.isSelected())
                        		{
                    				msgPoint.likeDegree = 1;
                        		}
                        		else
                        		{
                        			msgPoint.likeDegree = 0;
                        		}
                    			Intent intent = new Intent();
                        	    intent.putExtra("get_msg_point", msgPoint);
                        	    setResult(Activity.RESULT_OK, intent);             
                        	    
                        	    finish();
                        	    // The exit animation is set after finish so it applies to this
                        	    // activity's close.
                        	    overridePendingTransition(R.anim.activity_look_exit,
                        	 			   R.anim.activity_look_exit_finish);
                    		}
                    	}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	dismissProgress();
                    	Toast.makeText(BBTMostPhotoPointEditActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
	}
	
	/**
	 * Sends the edited fields for an existing item id. On errno "0" with data it copies brand, age
	 * and like flag into msgPoint and returns it. itemId and msgType are kept as they were, and
	 * the response body itself is not read.
	 */
	private void updateItem(String itemId, final String brand, String colorId, String categoryId, final String age)
	{
		JSONObject jsonObject = new JSONObject();

        try
        {
        	jsonObject.put("itemId", itemId);
        	jsonObject.put("brand", brand);
        	jsonObject.put("colorId", colorId);
        	jsonObject.put("categoryId", categoryId);
        	jsonObject.put("age", age);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getUpdateUserItemUrl(),
                jsonObject,
                new Response.Listener<Object>()
                {
                    @Override
                    public void onResponse(Object obj)
                    {                       
                        BBTRespondData respondData = (BBTRespondData) obj;
                        handleRespond(respondData);
                    }
 
                    public void handleRespond(BBTRespondData respondData)
                    {
                    	dismissProgress();
                    	if(respondData.errno.equals("0") && respondData.data != null)
                    	{
                    		// Without a point to return there is nothing to hand back, so the
                    		// screen simply stays open.
                    		if(msgPoint != null)
                    		{
                    			msgPoint.msg = brand;
                    			msgPoint.age = age;
                    			if(likeSelectButton.isSelected())
                        		{
                    				msgPoint.likeDegree = 1;
                        		}
                        		else
                        		{
                        			msgPoint.likeDegree = 0;
                        		}
                    			Intent intent = new Intent();
                        	    intent.putExtra("get_msg_point", msgPoint);
                        	    setResult(Activity.RESULT_OK, intent);             
                        	    
                        	    finish();
                        	    overridePendingTransition(R.anim.activity_look_exit,
                        	 			   R.anim.activity_look_exit_finish);
                    		}
                    	}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	dismissProgress();
                    	Toast.makeText(BBTMostPhotoPointEditActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
	}
	
	/**
	 * Receives EventBus events while registered between onCreate and onDestroy. After a login it
	 * reloads look data with no id, so the user picture and any returned item appear without
	 * reopening the screen.
	 */
	@Subscribe
	public void onEvent(BBTEvent event)
	{
		if(event.getEventType() == BBTEvent.EventType.login)
		{
			loadLookItem((String)null);
		}
	}
	
	/**
	 * The store picker is matched on request code 11 plus RESULT_OK. The other pickers are matched
	 * on result code alone, whatever their request code, and the first matching branch wins.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK && requestCode == 11)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				// The picked item comes back serialized under EXTRA_SEND_ITEM_FROM_STORE and
				// switches the screen to store-item mode.
				Item item = (Item)bundle.getSerializable(EXTRA_SEND_ITEM_FROM_STORE);
				showItem(item);
			}
		}
		//选择品牌
		else if(resultCode == BBTSelectSuggestActivity.RESULT_CODE_BRAND)
		{
			if(data != null)
			{
				// Only the brand text comes back, with no id, and that text is what create or
				// update sends.
				String brand = data.getStringExtra("BRAND");
				brandEditView.setText(brand);
			}
		}
		else if(resultCode == BBTSelectClassifyActivity.RESULT_CODE_SELECTED)
		{
			if(data != null)
			{
				String classify = data.getStringExtra(BBTSelectClassifyActivity.CLASSIFY_EXTRA);
				classifyEditView.setText(classify);
				// The category id is stored alongside the label so create and update can send it.
				selectedClassifyId = data.getStringExtra(BBTSelectClassifyActivity.CATEGORY_ID_EXTRA);
			}
		}
		//选择颜色
		else if(resultCode == BBTLookEditPointActivity.RESULT_CODE_COLOR)
		{
			if(data != null)
			{
				String color = data.getStringExtra(BBTLookEditPointActivity.EXTRA_COLOR);
				colorEditView.setText(color);
				// The color id is kept for the server, while the label only shows the name.
				selectedColorId = data.getStringExtra(BBTLookEditPointActivity.EXTRA_COLOR_ID);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering matches the register call in onCreate. Without it EventBus would keep
		// delivering login events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
