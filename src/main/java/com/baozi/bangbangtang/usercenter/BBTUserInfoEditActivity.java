/*
 * Edits the signed-in user's profile: nickname, gender, birthday, signature and avatar. onCreate
 * reads the labels, binds views, wires listeners and posts a profile request, and each profile
 * response fills the form along with the fields genderValue, birthdayTimestamp and signature.
 * Gender and birthday change only through dialogs, the signature through BBTUserDescEditActivity,
 * and the avatar through a picker, BBTPhotoCutActivity and an upload whose returned URL lands in
 * fkey. Confirming checks that nickname, gender and birthday text are non-empty, then posts the
 * stored values and finishes with RESULT_OK when the response carries data.
 */
package com.baozi.bangbangtang.usercenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.common.view.BBTUserLogoView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.GetUser;
import com.baozi.bangbangtang.newusercenter.BBTUserDescEditActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BBTUserInfoEditActivity extends BaseActivity {

	private EditText nickEdit;
	private EditText birthdayEdit;
	private EditText sexEdit;
	private Button confirmButton;
	private BBTUserLogoView logoView;
	private BBTActionBar actionBar;
	private Calendar calendar;
	private GetUser user;
	
	private String yearLabel,monthLabel,dayLabel,boyLabel,girlLabel;
	/**
	 * Two slots filled in onCreate with the gender labels and shown as the gender dialog's items.
	 */
	private String[] genderOptions = new String[]{"",""};
	private String genderValue;//boy,girl
	
	/**
	 * Birthday in whole seconds since the epoch, set by either profile response or by a date pick.
	 */
	private int birthdayTimestamp;
	private String signature;
	private TextView descText;
	/**
	 * Request code for BBTUserDescEditActivity; its result carries the new signature under
	 * data_user_desc.
	 */
	public static final int descRequestCode = 33;//接收修改个人签名

	/**
	 * Picker request code; the crop step uses the literal 101 instead.
	 */
	private final int albumRequestCode = 2;
	private final int cameraRequestCode = 3;
	private String fkey;//上传头像后的url
	
	private String[] photoOptions = new String[]{"拍照","从手机中选择"};
	
	private DisplayImageOptions imageOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);

		boyLabel = getResources().getString(R.string.text_userinfo_gender_boy);
		girlLabel = getResources().getString(R.string.text_userinfo_gender_girl);

		yearLabel = getResources().getString(R.string.text_userinfo_year);
		monthLabel = getResources().getString(R.string.text_userinfo_month);
		dayLabel = getResources().getString(R.string.text_userinfo_day);
		
		// Filled before any dialog can open, since genderOptions starts as two empty strings.
		genderOptions[0] = boyLabel;
		genderOptions[1] = girlLabel;
		
		imageOptions = BBTUtil.getMemoryAndDiskOptions();
		
		// bindViews calls loadUserInfo, so the first profile request is posted before the
		// listeners below are wired.
		bindViews();
		setupListeners();
		
		// bindViews has already posted the same request through loadUserInfo, so two responses
		// fill the form. Both set birthdayTimestamp, genderValue and signature, which
		// submitUserInfo sends.
		HttpRequestManager.getInstance().postRequest(ApiUrls.getUserUrl(), (JSONObject)null,new Listener<BBTRespondData>(){

			@Override
			public void onResponse(BBTRespondData object) 
			{
				if(object.data != null)
				{
					// Unlike loadUserInfo, this path checks the parsed user for null and shows the
					// birthday with showBirthday, so the date text format depends on which
					// response arrives last.
					GetUser user = GsonHelper.fromJson(object.data, GetUser.class);
					if(user != null)
					{
						nickEdit.setText(user.nick);
						sexEdit.setText(genderLabel(user.gender));
						genderValue = user.gender;
						// Without a profile response an untouched birthday is submitted as 0.
						birthdayTimestamp = user.birthday;
						showBirthday(user.birthday);
						signature = user.signature;
						descText.setText(signature);
						ImageLoader.getInstance().displayImage(user.faceUrl, logoView, BBTUtil.getMemoryAndDiskOptions());
					}
				}
			}
			
		},new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) 
			{

			}			
		});
	}
	
	private void bindViews()
	{
		nickEdit = (EditText)findViewById(R.id.nickname);
		sexEdit = (EditText)findViewById(R.id.sex);
		birthdayEdit = (EditText)findViewById(R.id.birthdayEditText);
		descText = (TextView) findViewById(R.id.bbt_user_info_desc_edit_text);
		logoView = (BBTUserLogoView)findViewById(R.id.touxiang);
		confirmButton = (Button)findViewById(R.id.message_enter);
		actionBar = (BBTActionBar)findViewById(R.id.bbt_user_message_title);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		
		// TYPE_NULL and a null key listener keep keyboard input out, so these fields change only
		// through the dialogs set up in setupListeners.
		birthdayEdit.setInputType(InputType.TYPE_NULL);
		birthdayEdit.setKeyListener(null);

		sexEdit.setInputType(InputType.TYPE_NULL);
		sexEdit.setKeyListener(null);

		loadUserInfo();
	}
	
	/**
	 * 返回按键
	 */
	@Override
	public void onBackPressed() 
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void setupListeners()
	{
		// Starts at the current date and is shared by every date dialog, so after a pick the next
		// dialog opens on the chosen date.
		calendar = Calendar.getInstance();
		birthdayEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = new DatePickerDialog(BBTUserInfoEditActivity.this, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// Calendar.set leaves the time of day as it was; the text round-trip below
						// drops it, so the stored value is local midnight.
						calendar.set(year, monthOfYear, dayOfMonth);
						birthdayEdit.setText(DateFormat.format("yyyy年MM月dd日", calendar));
						
						String bstr = DateFormat.format("yyyyMMdd", calendar).toString();
						// The pick is formatted as yyyyMMdd, then parseBirthday turns it into
						// seconds at local midnight of that day.
						birthdayTimestamp = parseBirthday(bstr);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				
				dpd.show();
			}
		});
		
		sexEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder build = new AlertDialog.Builder(BBTUserInfoEditActivity.this);
				build.setCancelable(true);
				build.setItems(genderOptions, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{						
						sexEdit.setText(genderOptions[which]);
						// Index 0 is the boy label and 1 is girl. genderValue holds the API value
						// and is null until the profile loads or a choice is made here.
						if (which == 0) {
							genderValue = "boy";
						} else {
							genderValue = "girl";
						}
					}
				});
				build.show();
			}
		});
		
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent;
				// API 19 and up opens the document picker, older versions the generic content
				// chooser; both return through albumRequestCode.
				if (Build.VERSION.SDK_INT >= 19) 
				{
					intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				} 
				else 
				{
					intent = new Intent(Intent.ACTION_GET_CONTENT);
				}
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, albumRequestCode);
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String nickname = nickEdit.getText().toString();
				String sex = sexEdit.getText().toString();
				String birth = birthdayEdit.getText().toString();
				// Checks run in the order nickname, gender text, birthday text; the first empty
				// one shows a warning and nothing is sent.
				if(TextUtils.isEmpty(nickname))
				{
					AlertDialog.Builder sega = new AlertDialog.Builder(BBTUserInfoEditActivity.this);
					sega.setTitle("警告");
					sega.setMessage("请填写姓名！");
					sega.setNegativeButton("确定",null);
					sega.show();
				}
				else if(TextUtils.isEmpty(sex))
				{
					AlertDialog.Builder sega = new AlertDialog.Builder(BBTUserInfoEditActivity.this);
					sega.setTitle("警告");
					sega.setMessage("请选择性别！");
					sega.setNegativeButton("确定",null);
					sega.show();
				}
				else if(TextUtils.isEmpty(birth))
				{
					AlertDialog.Builder sega = new AlertDialog.Builder(BBTUserInfoEditActivity.this);
					sega.setTitle("警告");
					sega.setMessage("请填写生日！");
					sega.setNegativeButton("确定",null);
					sega.show();
				}
				else
				{
					// Submits the stored genderValue and birthdayTimestamp, not the text just
					// checked.
					submitUserInfo();
				}
			}
		});
		actionBar.setBackButtonListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Same result as onBackPressed, plus the finish animation.
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
		descText.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				Intent descIntent = new Intent(BBTUserInfoEditActivity.this,
						BBTUserDescEditActivity.class);
				// A null or empty signature adds no extra.
				if (!TextUtils.isEmpty(signature)) {
					descIntent.putExtra("data_user_desc", signature);
				}
				startActivityForResult(descIntent, descRequestCode);
			}
		});
	}
	
	/**
	 * Maps the API value to a display label; null or any value other than boy and girl shows the
	 * boy label, while genderValue keeps the raw value.
	 */
	private String genderLabel(String gender)
	{
		if(gender != null)
		{
			if(gender.equals("boy"))
			{
				return boyLabel;
			}
			else if(gender.equals("girl"))
			{
				return girlLabel;
			}
		}
		return boyLabel;
	}
	
	private void showBirthday(int timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		// Widened to long before multiplying so the milliseconds do not overflow int.
		calendar.setTimeInMillis((long)timestamp * 1000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// %2d pads with a space, so month 3 shows as " 3" between the labels, unlike the zero
		// padding in formatBirthday.
		String strBirthDay = String.format("%d"+yearLabel+"%2d"+monthLabel+"%2d"+dayLabel, year,month,day);
		birthdayEdit.setText(strBirthDay);
	}
	
	private void submitUserInfo()
	{
		// gender and signature are null if no profile loaded and no choice was made.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("nick", nickEdit.getText().toString());
		map.put("gender", genderValue);
		// fkey is sent only after an avatar upload produced a non-empty URL.
		if(fkey != null && fkey.length() > 0)
		map.put("fkey", fkey);
		map.put("birthday", birthdayTimestamp);
		map.put("signature", signature);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateUserUrl(), new JSONObject(map),new Listener<BBTRespondData>(){

			public void onResponse(BBTRespondData object) 
			{
				// A response without data leaves the activity open and shows nothing.
				if(object.data != null)
				{
					setResult(RESULT_OK);
					finish();
				}
			}
			
		},new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) 
			{
				Toast.makeText(BBTUserInfoEditActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			}
			
		});	
	}
	
	/**
	 * 将得到的String类型时间转化为int类型的时间戳
	 */
	private int parseBirthday(String strTime)
	{
		// Returns 0 when the text does not parse; otherwise local midnight of that day in seconds,
		// cast to int.
		int temp = 0;
		Date date=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		try {
			date = sdf.parse(strTime);
			c.setTime(date);
			temp = (int)(c.getTimeInMillis()/1000);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return temp;
	}
	/**
	 * Parses with a new Gson rather than GsonHelper and shows the birthday through formatBirthday.
	 */
	protected void loadUserInfo()
	{
		
		//获取请求结果以后，对控件赋值
		HttpRequestManager.getInstance().postRequest(ApiUrls.getUserUrl(), (JSONObject)null, new Listener<BBTRespondData>(){

			@Override
			public void onResponse(BBTRespondData object) {
				if(object.data != null)
				{
					Gson gson = new Gson();
					user = gson.fromJson(object.data, GetUser.class);
					nickEdit.setText(user.nick);
					sexEdit.setText(genderLabel(user.gender));
					birthdayEdit.setText(formatBirthday(user.birthday));
					genderValue = user.gender;
					birthdayTimestamp = user.birthday;
					signature = user.signature;
					descText.setText(signature);

					ImageLoader.getInstance().displayImage(user.faceUrl, logoView, imageOptions);
				}
			}
			
		}, new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
		});		
	}
	
	public static String formatBirthday(int timestamp) 
	{
		// Formats as yyyy-MM-dd HH:mm:ss and cuts fixed offsets: 0-4 year, 5-7 month, 8-10 day,
		// giving zero-padded yyyy年MM月dd日 in the default time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Timestamp(toMillis(timestamp)));
		return date.substring(0, 4) + "年" // year 
				+ date.substring(5, 7) + "月" // month
				+ date.substring(8, 10) + "日" ; // day
	}
	
	public static long toMillis(int timestamp)
	{
		// Cast before multiplying so int seconds above 2,147,483 do not overflow; for example
		// 3,000,000 gives 3,000,000,000 ms.
		return (long)timestamp * 1000;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored for every request code.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == albumRequestCode)
			{
				if(data != null)
				{
					Uri uri = data.getData();
					if(uri != null)
					{
						Intent photoCutIntent = new Intent(BBTUserInfoEditActivity.this,BBTPhotoCutActivity.class);
						photoCutIntent.putExtra("file_uri", uri);
						// 101 marks the crop step, handled in the next branch.
						startActivityForResult(photoCutIntent, 101);
					}
				}
			}
			else if(requestCode == 101 && data != null)
			{
				// The cropped image is read from a static field on BBTPhotoCutActivity, not from
				// the result intent.
				if(BBTPhotoCutActivity.croppedBitmap != null)
				{
					// Shows a copy because the static bitmap is uploaded and then recycled in
					// onResult.
					logoView.setImageBitmap(BBTPhotoCutActivity.croppedBitmap.copy(Bitmap.Config.ARGB_8888, false));
					showLoading(true);
					BBTUploadPicManager.getInstance().fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeFace, new BBTUploadPicManager.TokenCallback()
					{
						@Override
						public void onToken(String token) 
						{
							// A null token ends the flow with a toast, and fkey keeps any earlier
							// value.
							if(token != null)
							{
								BBTUploadPicManager.getInstance().uploadBitmap(BBTPhotoCutActivity.croppedBitmap, token, new BBTUploadPicManager.UploadCallback() 
								{
									@Override
									public void onProgress(String filePath, double proress)
									{
										
									}

									@Override
									public void onResult(Boolean successful, String url)
									{
										// Takes the returned url whatever successful reports;
										// submitUserInfo sends it only when non-empty.
										fkey = url;
										dismissProgress();
										BBTPhotoCutActivity.recycleCroppedBitmap();
									}
								});
							}
							else
							{
								dismissProgress();
								Toast.makeText(BBTUserInfoEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} 
			else if(requestCode == descRequestCode && data != null)
			{
				// Null if the editor returned no extra; that value then replaces the signature
				// sent on submit.
				signature = data.getStringExtra("data_user_desc");
				descText.setText(signature);
			}
		}
	}
}
