/*
 * Runs a customer-service chat screen. onCreate reads the target user and optional item or order
 * details from the intent extras, hosts a CallCenterChatFragment with those extras, and registers
 * EaseUI profile and notification providers. It then asks the server for track information by
 * order id or item id. The reply is stored in trackMessage, which the profile provider reads for
 * nickname and avatar, and it is also sent to the service account as a text message. The fragment
 * reports evaluation clicks through onEvaluationClick, which opens a rating popup; a successful
 * submission closes the screen.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetIMMessage;
import com.baozi.bangbangtang.util.ApiUrls;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.EasyUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客服聊天页面，根据订单号或者宝贝id获取 track information
 */
public class BBTCallCenterChatActivity extends EaseBaseActivity implements
		CallCenterChatFragment.EvaluationRowListener {

	public static final String TITLE_EXTRA = "title";
	public static final String PRICE_EXTRA = "price";
	public static final String DESC_EXTRA = "desc";
	public static final String IMG_URL_EXTRA = "imgurl";
	public static final String ITEM_URL_EXTRA = "itemurl";
	public static final String CONTENT_EXTRA = "content";
	public static final String ORDER_ID_EXTRA = "orderid";
	public static final String ITEM_ID_EXTRA = "itemid";
	public static final String TO_USER_EXTRA = "to_user";
	
	/**
	 * Set to the newest instance in onCreate, and cleared in onDestroy only while it still points
	 * to that instance.
	 */
	public static BBTCallCenterChatActivity current = null;

	public EaseChatFragment chatFragment;
	String toUser;
	
	private String title;  // 宝贝标题
	private String price; // 宝贝价格
	private String desc;  // 宝贝描述
	private String imgUrl; // 宝贝配图
	private String itemUrl; // 宝贝链接
	private String content;  // 主动发送文字
	private String orderId; // 订单号
	private String itemId;  // 宝贝id
	
	private KProgressHUD progressHud;
	
	/**
	 * Stays null until the track request succeeds. Until then, the profile provider returns null
	 * for every user except the service account.
	 */
	private GetIMMessage trackMessage;  // 聊天页面头需要的用户信息(orderId或者itemId)
	
	private EvaluationPopupView evaluationPopup; // 聊天评价
	private PopupWindow popupWindow; // 显示评价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callcenter_chat);
		current = this;

		// get user id or group id
		Bundle bundle=getIntent().getExtras();
		// If there are no extras, or no to_user value, onCreate returns right after setting the
		// layout. In that case no fragment is added and no track request is made.
		if(bundle==null)
			return;
		if(bundle!=null) {
			toUser=bundle.getString(TO_USER_EXTRA);
			if (toUser==null)
				return;

			title=bundle.getString(TITLE_EXTRA);
			price=bundle.getString(PRICE_EXTRA);
			desc=bundle.getString(DESC_EXTRA);
			imgUrl=bundle.getString(IMG_URL_EXTRA);
			itemUrl=bundle.getString(ITEM_URL_EXTRA);
			content=bundle.getString(CONTENT_EXTRA);
			orderId=bundle.getString(ORDER_ID_EXTRA,null);
			itemId=bundle.getString(ITEM_ID_EXTRA,null);
		}

		// use EaseChatFragment
		chatFragment = new CallCenterChatFragment();

		// pass parameters to chat fragment
		bundle.putString("userId", toUser);
		// The fragment receives the same extras bundle with userId added, so it also sees the item
		// and order fields.
		chatFragment.setArguments(bundle);
		((CallCenterChatFragment)chatFragment).setEvaluationListener(this); // 设置chatFragment的评价事件

		getSupportFragmentManager().beginTransaction().add(R.id.bbt_callcenter_chat_container, chatFragment).commit();

		loadTrackInfo(); // 根据orderId或者itemId获取track information
		
		// 客服账号只显示默认信息，其他用户使用track information里的昵称和头像
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				// The service account gets a user with only its initial letter set. Any other name
				// gets the nickname and avatar from trackMessage once that has loaded, and null
				// before then.
				if(username!=null && username.equals("kefuchannelimid_889060")) {
					EaseUser user = new EaseUser(username);
					EaseCommonUtils.setUserInitialLetter(user);
					return user;
				}else if(username!=null & trackMessage!=null){
					EaseUser user = new EaseUser(username);
					EaseCommonUtils.setUserInitialLetter(user);
					user.setNick(trackMessage.nickName);
					user.setAvatar(trackMessage.faceUrl);
					return user;
				}else {
					return null;
				}
			}
		});

		// 显示notification时使用的信息
		EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
			@Override
			public String getTitle(EMMessage message) {
				return null;
			}

			@Override
			public int getSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String getDisplayedText(EMMessage message) {
				String ticker = EaseCommonUtils.getMessageDigest(message, AppContext.getInstance());
				if(message.getType() == EMMessage.Type.TXT){
					// Replaces bracketed tokens of two or three characters, such as "[ab]" or
					// "[abc]", with the emoji placeholder before the sender is prefixed. Bracketed
					// text of any other length is kept.
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				// real user name 
				return (EaseUserUtils.getUserInfo(message.getFrom()) != null ? EaseUserUtils.getUserInfo(message.getFrom()).getNick() : message.getFrom()) + ": " + ticker;
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				Intent intent = new Intent(AppContext.getInstance(), BBTCallCenterChatActivity.class);
				// Tapping the notification for a one-to-one chat opens this screen for the service
				// account. Other chat types get the intent with no extras.
				if (message.getChatType() == EMMessage.ChatType.Chat) {
					intent.putExtra("to_user", "kefuchannelimid_889060");
					intent.putExtra("chatType", 1);
				}
				return intent;
			}
		});
		
		// 进入聊天页面时，未读微聊消息数目清零
		SettingsStore.getInstance().setHuanxinUnreadMsgNum(0);
	}
	
	// 根据orderId或者itemId来获取IMMessage对应的track information
	private void loadTrackInfo() {
		Map<String,Object> params=new HashMap<>();
		// The order id takes precedence. An orderId of "123" sends msgType orderTrack and msgId
		// "123" whatever the itemId is. With neither id set, only msgType noTrack is sent.
		if(orderId!=null&&orderId.length()>0){
			params.put("msgType","orderTrack");
			params.put("msgId",orderId);
		}else if(itemId!=null&&itemId.length()>0){
			params.put("msgType","itemTrack");
			params.put("msgId",itemId);
		}else{
			params.put("msgType","noTrack");
		}

		HttpRequestManager.getInstance().postRequest(ApiUrls.getImMessageUrl(), new JSONObject(params),
				new Response.Listener() {
					@Override
					public void onResponse(Object response) { onTrackInfoResponse((BBTRespondData) response);}
			public void onTrackInfoResponse(BBTRespondData bbtRespondData) {
				// Only errno "0" counts as success. Any other errno, and every network error, is
				// ignored, which leaves trackMessage null.
				if(bbtRespondData.errno.equals("0")){
					GetIMMessage message=GsonHelper.fromJson(bbtRespondData.data,GetIMMessage.class);
					// Stored before the message is sent, so the profile provider can already show
					// the nickname and avatar.
					trackMessage=message;
					showTrackMessage(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) { }
		});
	}

	/**
	 * 发送订单号或者宝贝id对应的track information
	 */
	private void showTrackMessage(GetIMMessage message) {
		// The name line is the order or item label followed by the id, and stays empty in the
		// noTrack case. It is sent with the server's msgInfo to the service account.
		if(message!=null){
			String name="";
			if(orderId!=null&&orderId.length()>0) {
				name=getResources().getString(R.string.bbt_callcenter_chat_my_order)+orderId;
			}else if(itemId!=null&&itemId.length()>0){
				name=getResources().getString(R.string.bbt_callcenter_chat_my_itemid)+itemId;
			}
			KefuMessageHelper.sendTextMessage(name, message.msgInfo, "kefuchannelimid_889060");
		}
	}
	
	/**
	 * 显示微聊评价框
	 * @param emMessage
	 */
	private void showEvaluationPopup(View view, final EMMessage emMessage) {
		// 初始化evaluationPopup
		if(evaluationPopup==null) {
			// The popup view is created once and reused. Its listener is replaced on every call,
			// so a submission rates the message passed this time.
			evaluationPopup = new EvaluationPopupView(BBTCallCenterChatActivity.this);
		}
		// 设置监听事件
		evaluationPopup.setOnClickChatEvaluationListener(new EvaluationPopupView.EvaluationPopupListener() {
			@Override
			public void onSubmit(String rating, String reason) {
				dismissEvaluationPopup();
				// The progress HUD shown here can be cancelled by the user.
				showProgress(true);
				WeichatMessageUtil.sendEnquiry(emMessage.getMsgId(), rating, reason,
						new EMCallBack() {

							@Override
							public void onSuccess() {
								// Enquiry callbacks go through runOnUiThread before touching any
								// views. On success the screen reports RESULT_OK and closes; on
								// error it shows a toast and stays open.
								runOnUiThread(new Runnable() {
									public void run() {
										hideProgress();
										Toast.makeText(AppContext.getInstance(),
												getResources()
														.getString(R.string.bbt_callcenter_chat_evaluation_success),
												Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
										finish();
									}
								});
							}

							@Override
							public void onError(int code, String error) {
								runOnUiThread(new Runnable() {
									public void run() {
										hideProgress();
										Toast.makeText(AppContext.getInstance(), getResources()
												.getString(R.string.bbt_callcenter_chat_evaluation_failed),
												Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {
							}
						});
			}

			@Override
			public void onCancel() {
				dismissEvaluationPopup();
			}
		});
		// 设置属性
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Dims the activity window to 30% opacity while the popup is shown. The dismiss listener
		// restores full opacity on the same attributes object.
		attributes.alpha = 0.3f;
		getWindow().setAttributes(attributes);
		// 设置窗口
		popupWindow = new PopupWindow(evaluationPopup, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.bbt_buy_confirm_popup_animation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				attributes.alpha = 1f;
				getWindow().setAttributes(attributes);
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 隐藏evaluationPopup
	 */
	private void dismissEvaluationPopup() {
		// Relies on showEvaluationPopup having created popupWindow first, and dismisses the most
		// recent one.
		popupWindow.dismiss();
	}
	
	/**
	 * Creates one HUD for the activity on first use and reuses it for every later show and hide
	 * call.
	 */
	public synchronized KProgressHUD getProgressHud(){
		if (progressHud == null){
			progressHud = KProgressHUD.create(this);
		}
		return progressHud;
	}
	
	public void showProgress(boolean cancellable){
		getProgressHud().setCancellable(cancellable).setAnimationSpeed(2).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
	}
	
	public void hideProgress(){
		getProgressHud().dismiss();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//隐藏软键盘
		InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager!=null){
			View focusedView = getCurrentFocus();

			if(focusedView!=null ){
				inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}else {
				inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("to_user");
		// A new intent for the same to_user is handled normally. Any other user, or a missing
		// to_user, finishes this screen and restarts it with the new intent, so only one chat
		// screen exists.
		if (toUser != null && toUser.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (chatFragment != null)
			chatFragment.onBackPressed();
		else
			finish();
		// When EasyUtils reports this as the only activity in the task, the main screen is started
		// so backing out of the chat lands there.
		if (EasyUtils.isSingleActivity(this)) {
			Intent intent = new Intent(BBTCallCenterChatActivity.this, BBTMainActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference set in onCreate if it still points to this instance.
		if (current == this)
			current = null;
	}
	
	@Override
	public void onResume(){
		super.onResume();

	}

	@Override
	public void onEvaluationClick(View view ,EMMessage emMessage) {
		// CallCenterChatFragment calls this when an evaluation row is clicked. The view it passes
		// anchors the popup.
		showEvaluationPopup(view, emMessage);
	}
}
