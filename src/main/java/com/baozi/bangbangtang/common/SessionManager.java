/*
 * Keeps the login session in the WebView cookie store and ends it on logout. setAccessToken and
 * setClientCookies write the AT and BBTCLIENT cookies for the API base URL. requestLogout posts a
 * logout through HttpRequestManager. When the server answers errno "0", it clears the cookie and
 * the stored token and user id, unbinds push and broadcasts a logout event.
 */
package com.baozi.bangbangtang.common;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SessionManager {
    private static SessionManager instance;
    public static synchronized SessionManager getInstance(){
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * CookieSyncManager.createInstance must run before CookieSyncManager.getInstance is used, so
     * the cookie methods below depend on a SessionManager having been constructed first; cookie
     * acceptance is also switched on here.
     */
    public SessionManager(){
        CookieSyncManager.createInstance(AppContext.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    /**
     * 根据access token写入cookie
     */
    public void setAccessToken(String value){
        String url = ApiUrls.getBaseUrl();
        if (value != null) {
            try{
                // Exceptions from writing the cookie are swallowed, so a failed write gives the
                // caller no signal.
                setCookieAndSync(url,  "AT=" + value + "; expires=999999999; path=/; domain=" + ApiUrls.getDomain());
            }catch(Exception ignored){
            }
        }
        else{
            // A null token goes through setCookie, which removes all session cookies and sets
            // nothing new.
            setCookie(url, null);
        }
    }

    public void setClientCookies(String clientId){
        String at = SettingsStore.getInstance().getAccessToken();
        String url = ApiUrls.getBaseUrl();
        // clientId is URL-encoded before it is placed in the cookie value. Only the branch with a
        // token swallows exceptions.
        String encodedValue = BBTUtil.urlEncode(clientId);
        // With a stored token, BBTCLIENT and AT are written as two separate cookies. Without one, only
        // BBTCLIENT is set, with no expires, path or domain, so it is a session cookie.
        if (at != null) {
            try {
                setCookieAndSync(url, "BBTCLIENT=" + encodedValue + "; expires=999999999; path=/; domain=" +
                        ApiUrls.getDomain());
                setCookieAndSync(url, "AT=" + at + "; expires=999999999; path=/; domain=" +
                        ApiUrls.getDomain());
            } catch (Exception ignored) {
            }
        }else{
            setCookieAndSync(url, "BBTCLIENT=" + encodedValue);
        }
    }

    public void setCookie(String url, String cookie){
        CookieManager cm = CookieManager.getInstance();
        // Runs on every call, so any setCookie also drops session cookies written earlier, such as
        // a BBTCLIENT cookie that setClientCookies set without attributes.
        cm.removeSessionCookie();
        // A null cookie only clears: the WebView's CookieManager ignores a null value.
        if (cookie != null) {
            cm.setCookie(url, cookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    public void setCookieAndSync(String url, String cookie){
        CookieManager.getInstance().setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    public void requestLogout(final SessionCallback callback){
        HashMap<String, String> request = new HashMap<>();
        // The server receives an MD5 hash of the device id, not the raw id.
        request.put("deviceToken", BBTUtil.md5(DeviceInfo.getDeviceId()));
        JSONObject requestObject = new JSONObject(request);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getLogoutUrl(), requestObject,
                new Response.Listener() {
                    public void onResponse(Object instance) {
                        handleLogoutResponse((BBTRespondData)instance);
                    }
                    public void handleLogoutResponse(BBTRespondData data){
                        // postRequest calls this listener only with a non-null errno, so equals
                        // cannot hit null here. Any other errno, and any network error, leaves the
                        // session as it is and never calls callback.
                        if (data.errno.equals("0")){
                            // The cookie and the stored session are cleared before
                            // callback.onSuccess, so the callback already sees the logged-out
                            // state. The chat logout comes last, and its results are ignored.
                            SessionManager.this.setAccessToken(null);//去除cookie
                            SessionManager.this.clearSession();
                            callback.onSuccess();
                            CustomerServiceChat.logout(true,new CustomerServiceChat.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {

                                }

                                @Override
                                public void onLoginError(int code, String msg) {

                                }

                                @Override
                                public void onLoginProgress(int code, String msg) {

                                }
                            });
                        }
                    }
                },

                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
    }

    public void clearSession(){
        SettingsStore.getInstance().setAccessToken(null);
        SettingsStore.getInstance().setUserId((String) null);

        //解绑定信鸽推送
        XGPushManager.registerPush(AppContext.getInstance(), "*");

        //广播登出事件
        BBTEvent myEvent = new BBTEvent();
        // Posted only after the token and user id are cleared, so subscribers see the logged-out
        // state.
        myEvent.setEventType(BBTEvent.EventType.logout);
        org.greenrobot.eventbus.EventBus.getDefault().post(myEvent);
    }


    /**
     * Reports success only; a failed logout produces no callback.
     */
    public static abstract class SessionCallback {
        public abstract void onSuccess();
    }
}
