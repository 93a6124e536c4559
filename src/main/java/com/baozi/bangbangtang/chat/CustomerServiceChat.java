/*
 * Wraps Hyphenate EMClient login and logout for the customer-service chat, and opens
 * BBTCallCenterChatActivity once the user is logged in. Credentials come from SettingsStore.
 * startChatWithOrder shows a loading indicator, logs in, and then launches a chat addressed to
 * KEFU_CHANNEL_ID with an optional order id and item id. applyRowAttribute merges a single value
 * into a JSON attribute on a message.
 */
package com.baozi.bangbangtang.chat;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服聊天逻辑
 */
public class CustomerServiceChat {
    /**
     * Recipient id for the service chat: used as to_user when launching the chat, and as the
     * channel when the chat fragment sends an order message.
     */
    public static final String KEFU_CHANNEL_ID = "kefuchannelimid_889060";
    private static boolean loggingIn = false;

    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginError(int code, String message);
        void onLoginProgress(int progress, String status);
    }

    /**
     * @return true: 已经登陆过聊天服务器了
     */
    public static boolean hasCachedLogin() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * The callback may be null; each event is forwarded only when it is set.
     */
    public static void login(final LoginCallback callback) {
        String username = SettingsStore.getInstance().getHuanxinId();
        String password = SettingsStore.getInstance().getHuanxinPwd();
        EMClient.getInstance().login(username,password,new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded before the caller is told the login
                // succeeded.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("main", "登录聊天服务器成功！");
                if(callback != null) callback.onLoginSuccess();
            }

            @Override
            public void onProgress(int progress, String status) {
                if(callback != null) callback.onLoginProgress(progress, status);
            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登录聊天服务器失败！");
                if(callback != null) callback.onLoginError(code, message);
            }
        });
    }

    /**
     * Reuses LoginCallback, so a finished logout is reported through onLoginSuccess.
     */
    public static void logout(boolean unbindDeviceToken, final LoginCallback callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                if(callback != null) callback.onLoginSuccess();
            }

            @Override
            public void onProgress(int progress, String status) {
                if(callback != null) callback.onLoginProgress(progress, status);
            }

            @Override
            public void onError(int code, String message) {
                if(callback != null) callback.onLoginError(code, message);
            }
        });
    }

    /**
     * @param orderId 订单id，nullable
     * @param itemId 商品/项目Id，nullable
     */
    public static void startChatWithOrder(final BaseActivity activity, final String orderId, final String itemId) {
        if(activity == null) {
            return;
        }
        // Every success and error path below dismisses the progress indicator shown here.
        activity.showLoading(false);
        login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                launchChatActivity(activity, orderId, itemId);
                activity.dismissProgress();
            }

            @Override
            public void onLoginError(int code, String message) {
                // Error code 200 is handled like a success and still opens the chat. Any other
                // code shows the server's message as a toast on the application context.
                if (code == 200) {
                    launchChatActivity(activity, orderId, itemId);
                } else {
                    Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
                }
                activity.dismissProgress();
            }

            @Override
            public void onLoginProgress(int i, String s) {

            }
        });
    }

    /**
     * 登录环信了，跳转到聊天界面
     */
    private static void launchChatActivity(final BaseActivity activity, final String orderId, final String itemId) {
        Intent intent = new Intent(activity, BBTCallCenterChatActivity.class);
        intent.putExtra("to_user", KEFU_CHANNEL_ID);
        // Null or empty ids are left out, so the chat activity sees no extra at all rather than an
        // empty string.
        if(orderId != null && orderId.length() > 0)
            intent.putExtra("orderid", orderId);
        if(itemId != null && itemId.length() > 0)
            intent.putExtra("itemid", itemId);
        activity.startActivity(intent);
    }

    public static void applyRowAttribute(EMMessage message, JsonContent jsonContent){
        if(jsonContent == null) return;
        // Starts from the JSON already stored under the attribute name, or from an empty object,
        // so earlier keys survive. A non-null text wins over the JSON value: key k with text hi
        // adds "k":"hi". Nothing is written when the attribute name is null, and a JSONException
        // is only logged.
        JSONObject json = WeichatMessageUtil.getJsonAttribute(message, jsonContent.getAttributeName());
        if(json == null) {
            json = new JSONObject();
        }
        try {
            if (jsonContent.getText() == null) {
                if(jsonContent.getJsonKey()!= null)
                    json.put(jsonContent.getJsonKey(), jsonContent.getJson());
            } else {
                if(jsonContent.getJsonKey()!= null)
                    json.put(jsonContent.getJsonKey(), jsonContent.getText());
            }
            if(jsonContent.getAttributeName() != null)
                message.setAttribute(jsonContent.getAttributeName(), json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Message", e.getMessage());
        }
    }
}
