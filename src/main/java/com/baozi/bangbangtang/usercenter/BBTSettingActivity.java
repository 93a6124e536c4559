/*
 * Shows a settings screen with account, address, cache, about and help entries. initViews fills
 * the views from an optional user extra and hides the logout and top message areas when there is
 * no user; initListeners wires the taps. When a user edit started from here returns RESULT_OK,
 * onActivityResult reloads the profile and sets shouldSetResultOk, so leaving the screen then
 * reports RESULT_OK to its own caller. Flings on the about row feed countFling, which counts quick
 * flings per direction and, after enough of them, either replaces the API base URL or toggles
 * DeviceInfo's debug flag.
 */
package com.baozi.bangbangtang.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SessionManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTSettingNormalView;
import com.baozi.bangbangtang.common.view.BBTSettingUserLogoView;
import com.baozi.bangbangtang.common.view.BBTUserLogoView;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.GetUser;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.CacheUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BBTSettingActivity extends BaseActivity{
	public final static int REQUEST_CODE_USER_EDIT=1000;
	public final static int REQUEST_CODE_SETTINGS=99;
	private BBTSettingUserLogoView userLogoSettingView;
	private BBTUserLogoView userLogoView;
	private BBTSettingNormalView addressManageView,cacheView,aboutView,helperView;

	private LinearLayout logoutLayout,messageTopLayout;

	private BBTActionBar actionBar;
	private DisplayImageOptions avatarOptions;

	private String avatarUrl,nickname,birthday,signature;
	private int gender;

	private User user;
	private GestureDetector gestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtsetting);

		avatarOptions = BBTUtil.getMemoryAndDiskOptions();



		initViews();
		initListeners();
	}

	private void initViews() {
		Intent intent = getIntent();
		// The user extra is optional. When it is absent, user stays null, the logout and top
		// message layouts are hidden below, and tapping the avatar shows only a toast.
		if(intent.getSerializableExtra("user") !=null){
			user = (User) intent.getSerializableExtra("user");
		}
		// Layouts
		messageTopLayout = (LinearLayout) findViewById(R.id.messageTop);

		// Views
		userLogoSettingView = (BBTSettingUserLogoView) findViewById(R.id.touxiang);
		userLogoView=userLogoSettingView.getTouxiang();
		addressManageView = (BBTSettingNormalView) findViewById(R.id.address_manage);
		addressManageView.setTitleTextint(R.string.text_address);
		cacheView=(BBTSettingNormalView)findViewById(R.id.huancun);
		cacheView.setTitleTextint(R.string.text_huancun);
		actionBar = (BBTActionBar) findViewById(R.id.setting_title);
		actionBar.setTopTitle(getString(R.string.bbt_settings));
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setBackbuttonVisible(View.VISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setRightButton2Visible(View.GONE);

		logoutLayout = (LinearLayout) findViewById(R.id.bbt_setting_layout_logout);

		logoutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BBTSettingActivity.this);
				builder.setTitle(getString(R.string.text_dialog_title))
				.setMessage(getString(R.string.text_toast_unlogin_message));

				builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The screen closes only inside onSuccess. When SettingsStore reports
						// forced login, the login screen is started before this screen finishes.
						SessionManager.getInstance().requestLogout(new SessionManager.SessionCallback() {

							@Override
							public void onSuccess() {
								if(SettingsStore.getInstance().isForcedLogin()) {
									BBTLoginActivity.start(BBTSettingActivity.this);
								}
								finish();
								BBTSettingActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
							}
						});


					}
				});
				builder.setNegativeButton(getString(R.string.text_dialog_cancel), null);
				builder.show();

			}
		});
		cacheView.showCacheInfo();
		try {
			// The cache size label is filled once here. If measuring fails, the error is only
			// logged and the label stays as it was.
			cacheView.setHuancunText(CacheUtil.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// about
		aboutView=(BBTSettingNormalView)findViewById(R.id.bbt_setting_about);
		aboutView.setHuancunText("Version "+DeviceInfo.getVersionName());
		aboutView.setTitleTextint(R.string.text_about);
		aboutView.showCacheInfo();
		// Touches on the about row go to gestureDetector, which is created at the end of
		// initViews. Touch events arrive only after onCreate returns, so the detector is set by
		// then.
		aboutView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		helperView=(BBTSettingNormalView)findViewById(R.id.bbt_helper);
		helperView.setTitleTextint(R.string.text_callHelper);

		//login
		if (user!=null) {
			userLogoSettingView.setDate(user);
		}else {
			logoutLayout.setVisibility(View.GONE);
			messageTopLayout.setVisibility(View.GONE);
		}
		
		gestureDetector = new GestureDetector(this, gestureListener);
	}
	
	/**
	 * These are compile-time constants, which lets countFling use them as switch case labels.
	 */
	final int directionLeft = 0;
	final int directionRight = 1;
	/**
	 * Both directions share lastFlingTime. A fling in either direction therefore restarts the
	 * one-second window that the other direction is measured against.
	 */
	private int rightFlingCount = 0;
	private int leftFlingCount = 0;
	private long lastFlingTime = 0;
	private Toast toast;
	/**
	 * Counts flings that follow each other within one second. The first fling after a reset starts
	 * the timer and counts as 1. A fling 1000 ms or more after the previous one clears this
	 * direction's count and the timer, and is not counted itself. From the fifth quick fling on,
	 * the toast shows the count: flings at 0, 300, 600, 900 and 1200 ms give a toast reading 5.
	 */
	public void countFling(int direction) {
		switch (direction) {
		case directionLeft:
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (lastFlingTime == 0) {
				lastFlingTime = currentTime;
				leftFlingCount++;
			} else {
				long interTime = currentTime - lastFlingTime;
				if (interTime >= 1000) {
					leftFlingCount = 0;
					lastFlingTime = 0;
				} else {
					lastFlingTime = currentTime;
					leftFlingCount++;
					if (leftFlingCount > 4) {
						if (toast == null) {
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
						toast.setText(String.valueOf(leftFlingCount));
						// At eight quick left-direction flings, a dialog asks for a new base URL.
						// This count is not reset here, so a ninth quick fling shows only a toast
						// and does not reopen the dialog until a pause clears the count.
						if (leftFlingCount == 8) {
						
							LayoutInflater inflater =LayoutInflater.from(AppContext.getInstance());
							final View view = inflater.inflate(R.layout.view_coupon_exchange, null);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请输入IP地址"  ).setView(view);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											EditText editText = (EditText) view.findViewById(R.id.bbt_coupon_excahge_edittext);
											String string = editText.getText().toString();
											if(string.length()>0){
												// A non-empty entry becomes the API base URL, and
												// debug mode is switched on if it is off but never
												// switched off. An empty entry changes nothing and
												// shows no toast.
												ApiUrls.setBaseUrl(string);
												if (!DeviceInfo.isDebugEnabled()) {
													DeviceInfo.toggleDebug();
												}
												toast.setText("切换环境为六环");
												toast.show();
											}
										}
									})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {//添加返回按钮
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
								})
							.show();//在按键响应事件中显示此对话框
							
						}

						toast.show();
					}
				}

			}
			break;
		case directionRight:
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (lastFlingTime == 0) {
				lastFlingTime = currentTime;
				rightFlingCount++;
			} else {
				long interTime = currentTime - lastFlingTime;
				if (interTime >= 1000) {
					rightFlingCount = 0;
					lastFlingTime = 0;
				} else {
					lastFlingTime = currentTime;
					rightFlingCount++;
					if (rightFlingCount > 4) {
						if (toast == null) {
							toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
						toast.setText(String.valueOf(rightFlingCount));
						if (rightFlingCount == 8) {
							// The right-direction count is reset at eight, so each further eight
							// quick flings toggle the debug flag again. The toast text reports the
							// state after the toggle.
							rightFlingCount =0;
							DeviceInfo.toggleDebug();
							if(DeviceInfo.isDebugEnabled()) {
								toast.setText("切换环境为线下");
							} else {
								toast.setText("切换环境为线上");
							}
						}

						toast.show();
					}
				}
			}
			break;
		default:
			break;
		}

	} 
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only horizontal travel decides the direction. A positive x (finger moved right)
			// counts as directionLeft, a negative x counts as directionRight, and an x of exactly
			// zero counts nothing.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			if (x > 0) {
				countFling(directionLeft);
			} else if (x < 0) {
				countFling(directionRight);
			}

			// Returning true marks every fling as consumed, whether or not it was counted.
			return true;
		}
	};

	private void initListeners() {
		userLogoSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent;
				if (user != null) {
					intent = new Intent(BBTSettingActivity.this, BBTUserInfoEditActivity.class);
					// Request code 3 is used here. onActivityResult ignores the request code and
					// reacts to any RESULT_OK.
					startActivityForResult(intent,3);
					overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				} else {
					// Without a user, the tap shows the network-error text instead of opening the
					// editor.
					Toast.makeText(AppContext.getInstance(), getString(R.string.text_toast_network_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		addressManageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBTSettingActivity.this, BBTAddressActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
			}
		});

		actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same exit rule as onBackPressed: RESULT_OK is set only after a
				// successful edit, and otherwise no result is set.
				if (shouldSetResultOk) {
					setResult(RESULT_OK);
				}
				finish();
				BBTSettingActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
		cacheView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					CacheUtil.clearAllCache(BBTSettingActivity.this);
					// After clearing, the label is set to the formatted size of zero rather than
					// measured again. A failure is only logged and leaves the old label in place.
					cacheView.setHuancunText(CacheUtil.formatSize(0.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		helperView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an access token, this opens the customer-service chat with no order
				// attached. Without one, it routes the askUrl extra from the starting intent.
				if (SettingsStore.getInstance().getAccessToken()!=null) {
					CustomerServiceChat.startChatWithOrder(BBTSettingActivity.this, null, null);
				}else {
					VcRouter.routeUrl(getIntent().getStringExtra("askUrl"), BBTSettingActivity.this);
				}
			}
		});
	}

	/**
	 * Fetches the current user with an empty body and redraws the header from the reply, adding an
	 * age text derived from the birthday seconds. On a network error, the header's click listener
	 * is replaced with one that shows only a timeout toast. After that the editor can no longer be
	 * opened from the header while this screen lives.
	 */
	protected void loadUserInfo() {
		HttpRequestManager.getInstance().postRequest(ApiUrls.getUserUrl(), (JSONObject)null,
				new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respond) {
				handleResponse(respond);
			}

			private void handleResponse(BBTRespondData respond) {
				if (respond.data != null) {
					GetUser getUser = new Gson().fromJson(respond.data, GetUser.class);
					getUser.age = getAgeText(formatBirthday(getUser.birthday));
					userLogoSettingView.setDate(getUser);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				userLogoSettingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(BBTSettingActivity.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}
	/**
	 * 获取年龄方式
	 */
	public String getAgeText(String userBirth) {
		// Both dates are parsed back from the day-precision pattern, so the difference counts
		// whole days. More than 30 days are cut down to 30-day months, and 12 or more months to
		// years. For example, 45 days gives 1 month, 400 days gives 13 months and so 1 year, and
		// 30 days stays as 30 days. An unparsable birthday returns an empty string.
		String age="";
		Date now = new Date();
		SimpleDateFormat s=new SimpleDateFormat("yyyy年MM月dd日");
		String nowDay = s.format(now);
		try {
			Date birthDay = s.parse(userBirth);
			Date today = s.parse(nowDay);
			long day = (today.getTime() - birthDay.getTime()) / (24 * 60 * 60 * 1000);
			if (day>30) {
				int month=(int) (day/30);
				if (month>=12) {
					age=Integer.toString(month/12)+"岁";
				}else {
					age=Integer.toString(month)+"个月";
				}
			}else {
				age=Long.toString(day)+"天";
			}
			return age;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		return "";
	}
	/***
	 * 把秒转成yyyy年MM月dd日格式的日期
	 */
	public static String formatBirthday(int seconds) {
		// The seconds are turned into milliseconds and formatted in the default time zone. Year,
		// month and day are then cut from fixed positions 0-4, 5-7 and 8-10 of that text and
		// joined into the pattern that getAgeText parses.
		SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String userBirth=s.format(new Timestamp(toMillis(seconds)));
		String userBirthDay=userBirth.substring(0,4)+"年"+userBirth.substring(5, 7)+"月"+userBirth.substring(8,10)+"日";
		return userBirthDay;
	}
	/**
	 * 单位秒转毫秒
	 */
	public static long toMillis(int seconds) {
		// The literal 1000L makes the multiplication happen in long, so large second counts do not
		// overflow int.
		return (long) (seconds * 1000L);
	}

	/**
	 * Set once an edit returns RESULT_OK and never cleared afterwards. From then on, both back
	 * paths report RESULT_OK.
	 */
	private boolean shouldSetResultOk = false;

	@Override
	public void onBackPressed() {
		if (shouldSetResultOk) {
			setResult(RESULT_OK);
		}
		finish();
		BBTSettingActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts. A cancelled result leaves the profile and the flag unchanged.
		if (resultCode == RESULT_OK) {
			loadUserInfo();
			shouldSetResultOk = true;
		}
	}
	
	
}
