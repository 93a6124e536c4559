/*
 * Hosts an item-box web page in a BBTWebViewLayout under a native user header. onCreate reads the
 * URL, title, box detail and box id from intent extras. When a box id is present, it posts that id
 * to the item-box API and, on success, shows the box sender in the header. The page then drives
 * the native side through the WebViewLayoutListener callbacks: navigation buttons, sharing, URL
 * routing and popping the page. Many of these callbacks are left empty. Other screens learn of
 * changes through BBTEvent objects on the default EventBus: refreshItemBox when the user leaves
 * with the back button, and deleteItemBox when the page pops itself. The page URL is loaded only
 * in onRefreshStart.
 */
package com.baozi.bangbangtang.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.BBTWebUserView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.JsonHelper;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetBoxData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.BBTWebViewLayout;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTItemBoxActivity extends BaseActivity implements BBTWebViewLayout.WebViewLayoutListener {

    private BBTWebUserView userView;
    private BBTWebViewLayout webViewLayout;
    /**
     * Starts as the box detail from the intent extra and is replaced by the server copy when the
     * box request succeeds.
     */
    private ItemBoxDetail itemBox;
    private String url;
    private String title;
    private String boxId;

    /**
     * Keys of the intent extras that onCreate reads; callers starting this activity must use them.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ITEMBOX_DATA = "itembox_data";
    public static final String EXTRA_BOXID = "boxid";
    /**
     * Holds the box detail that the page returns on back and that is sent with the refreshItemBox
     * event.
     */
    private ItemBoxDetail refreshedItemBox = new ItemBoxDetail();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_box_web);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, every field stays null, including the url that onRefreshStart loads.
        if (null != bundle) {
            this.url = bundle.getString(EXTRA_URL);
            this.title = bundle.getString(EXTRA_TITLE);
            // The extra is cast to ItemBoxDetail, so a value of any other type under this key
            // throws ClassCastException.
            this.itemBox = (ItemBoxDetail) bundle.get(EXTRA_ITEMBOX_DATA);
            this.boxId = bundle.getString(EXTRA_BOXID);
        }
        userView = (BBTWebUserView) findViewById(R.id.bbt_web_itembox_actionbar_userinfo);
        userView.setBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the page for its current box info over the JS bridge. The reply arrives
                // asynchronously and may come after finish() below; the callback touches no views.
                webViewLayout.callJavascript("getboxinfo", null, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // Gson returns null for a null reply, in which case the event carries a
                        // null detail.
                        refreshedItemBox = GsonHelper.getGson().fromJson(data, ItemBoxDetail.class);
                        BBTEvent event = new BBTEvent();
                        event.setEventType(BBTEvent.EventType.refreshItemBox);
                        event.setItemBoxDetail(refreshedItemBox);
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);

                    }
                });

                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        if (boxId != null) {
            JSONObject boxIdJson = new JSONObject();
            try {
                // JSONObject.put only throws for a null key or a non-finite number, so this catch
                // does not fire for a string value.
                boxIdJson.put("boxId", boxId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getItemBoxUrl(), boxIdJson, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener casts the response, so the request manager must deliver a
                    // BBTRespondData here.
                    BBTRespondData BBTRespondData = (BBTRespondData) response;
                    parseBoxData(BBTRespondData);


                }

                public void parseBoxData(BBTRespondData BBTRespondData) {
                    // Only errno "0" counts as success. Any other result, a null data field, or a
                    // failure in the empty error listener leaves the header as it was.
                    if (BBTRespondData.errno.equals("0")) {
                        if (BBTRespondData.data != null) {
                            GetBoxData boxData = GsonHelper.fromJson(BBTRespondData.data, GetBoxData.class);
                            if (boxData != null) {
                                if (boxData.itemBox != null) {
                                    itemBox = boxData.itemBox;
                                    if (itemBox.sender != null) {
                                        userView.setUserData(itemBox.sender);
                                    }
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        }

        userView.setUserInfoListener(new BBTUserInfoView.UserClickListener() {
            @Override
            public void onUserClick(User user) {
                if (user != null && user.userId != null) {
                    // Opens the other user's center through the router's openvc scheme, keyed by
                    // the clicked user's id.
                    VcRouter.routeUrl("openvc://?vc=otherscentervc&userid=" + user.userId, BBTItemBoxActivity.this);
                }
            }
        });

        // The back listener above reads webViewLayout only when clicked, and by then this
        // assignment has run.
        webViewLayout = (BBTWebViewLayout) findViewById(R.id.bbt_web_itembox_layout);
        webViewLayout.setOnWebViewLayoutListener(this);
        // A Handler created here posts to the main thread's looper, so refreshComplete runs on the
        // UI thread about 100 ms after onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webViewLayout.refreshComplete();
            }
        }, 100);
    }

    /**
     * Parses the page's JSON message into a string map, copies known keys into a ShareData and
     * opens the share screen. Flag 7 is used when a QR URL is present and flag 5 otherwise. If the
     * message does not parse into a map, nothing happens.
     */
    public void showShare(String msg) {
        Map<String, String> dataMap = JsonHelper.parseToStringMap(msg);
        if (dataMap != null) {
            ShareData data = new ShareData();
            data.share_title = dataMap.get("title");
            data.wap_url = dataMap.get("url");
            data.share_text = dataMap.get("content");
            data.image_url = dataMap.get("pic");
            data.QRUrl = dataMap.get("QRUrl");
            data.itemName = dataMap.get("itemname");
            data.itemBrand = dataMap.get("itembrand");
            data.itemPrice = dataMap.get("itemprice");

            Intent intent = new Intent(AppContext.getInstance(), BBTShareViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            intent.putExtras(bundle);
            if (data.QRUrl != null && data.QRUrl.length() > 0) {
                intent.putExtra("flag", 7);
            } else {
                intent.putExtra("flag", 5);
            }

            // The share screen is started from the application context rather than this activity,
            // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            AppContext.getInstance().startActivity(intent);
            overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
        }
    }

    @Override
    public void onPause() {
        // The web view is paused before super.onPause and resumed before super.onResume, so it
        // follows the activity's lifecycle.
        webViewLayout.pauseWebView();
        super.onPause();
    }

    @Override
    public void onResume() {
        webViewLayout.resumeWebView();
        super.onResume();
    }

    @Override
    public void onPageTitleChanged(String title) {

    }

    @Override
    public void onUrlIntercepted(String url) {

    }

    @Override
    public void shareToWxTimeline(String link, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void shareToWxFriend(String content, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void onNetworkRetry() {

    }

    @Override
    public void showShareButton(String display, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void addFlag(String data, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // The router's result is returned directly; the web view layout decides from it whether to
        // load the URL itself.
        return VcRouter.routeUrl(url, this);
    }


    @Override
    public void onLoadFinished(String url) {

    }

    @Override
    public void onRefreshStart() {
        // Loads the URL taken from the intent extras; this is the only place the page URL is
        // loaded.
        webViewLayout.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openKeyboard() {

    }

    @Override
    public void onCustomViewHidden() {

    }

    @Override
    public void onCustomViewShown(View view, WebChromeClient.CustomViewCallback callback) {
        //do nothing
    }

    @Override
    public void recommendItem(String url) {

    }

    @Override
    public void addToItemBox(String url) {

    }

    @Override
    public void showInputBar(String msg) {

    }

    @Override
    public void onFeedbackEvent(String msg) {

    }

    @Override
    public void createItemBox() {

    }

    @Override
    public void updateUserInfo(String usersInfo) {

    }

    @Override
    public void updateFeedItem(String feedItem) {


    }
    @Override
    public void postLook() {

    }


    @Override
    public void showMediaBrowser(String msg) {

    }

    @Override
    public void showPicBrowser(String msg) {

    }

    /**
     * Expects a JSON array of objects that each have "icon" and "funcname". A "share_icon" shows
     * the R1 button, and a "trash_icon" shows the R2 button; each button calls the named page
     * function when tapped. Other icons are ignored. A missing key throws JSONException, which
     * stops the loop, so buttons from earlier entries stay set up.
     */
    @Override
    public void setNavigationButtons(String btnsInfo) {
        try {
            JSONArray array = new JSONArray(btnsInfo);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                String icon = object.getString("icon");
                final String funcname = object.getString("funcname");
                if (object.has("funcparam")) {
                    object.getString("funcparam");
                }
                if (icon.equals("share_icon")) {
                    userView.setR1BtnVisibily(View.VISIBLE);
                    userView.setR1Listerner(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            webViewLayout.callJavascript(funcname, null, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }
                    });
                }
                if (icon.equals("trash_icon")) {
                    final String finalFuncname = funcname;
                    userView.setR2Listerner(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            webViewLayout.callJavascript(finalFuncname, null, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                    // Once the page confirms the trash action, the share and trash
                                    // buttons are hidden and the R0 button is shown in their
                                    // place.
                                    userView.setR1BtnVisibily(View.GONE);
                                    userView.setR2BtnVisibily(View.GONE);
                                    userView.setR0BtnVisibily(View.VISIBLE);
                                }
                            });
                        }
                    });
                    userView.setR2BtnVisibily(View.VISIBLE);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Tells listeners the box was deleted, passing the box id in the event's title field when one
     * is known, then closes the page.
     */
    @Override
    public void popPage() {

        BBTEvent discoverEvent = new BBTEvent();
        discoverEvent.setEventType(BBTEvent.EventType.deleteItemBox);
        if (boxId != null)
            discoverEvent.setTitle(boxId);
        org.greenrobot.eventbus.EventBus.getDefault().post(discoverEvent);
        finish();

    }

    @Override
    public void shareQRCard(String msg) {
        Log.d("data", msg);

    }

    /**
     * Reads "boxId" from the page's JSON message and opens the share screen with flag 11 for that
     * box. A message that fails to parse, or has no boxId, is only logged, and no screen opens.
     */
    @Override
    public void shareItemBoxQRCard(String msg) {

        // This local boxId shadows the field of the same name; the id comes only from the message.
        String boxId = null;
        try {
            JSONObject json = new JSONObject(msg);
            boxId = (String) json.get("boxId");

            Intent intent = new Intent(this, BBTShareViewActivity.class);
            intent.putExtra("flag", 11);
            intent.putExtra("boxId", boxId);

            startActivity(intent);
            overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void forbidAutoRefresh(String flag) {

    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void openBbtPage(String query, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {
        // Hands the page's query string to the router, with this activity as the context.
        VcRouter.routeQuery(query, BBTItemBoxActivity.this);

    }

    @Override
    public void openChatPage(String userId, String title) {
        // Opens a customer service chat with the given user id and title.
        CustomerServiceChat.startChatWithOrder(this, userId, title);

    }

    @Override
    public void setUserCenterTitle(String json) {

    }
}
