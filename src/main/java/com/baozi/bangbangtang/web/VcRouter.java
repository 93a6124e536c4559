package com.baozi.bangbangtang.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.JsonHelper;
import com.baozi.bangbangtang.common.PageRouter;
import com.baozi.bangbangtang.feed.BBTLookDetailActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseBoxActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.AssortmentFragment;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.main.HomePageFragment;
import com.baozi.bangbangtang.main.NewHomePageFragment;
import com.baozi.bangbangtang.main.UserCenterFragment;
import com.baozi.bangbangtang.mall.BBTBrandTagActivity;
import com.baozi.bangbangtang.mall.BBTItemBoxActivity;
import com.baozi.bangbangtang.mall.BBTItemRecommendActivity;
import com.baozi.bangbangtang.mall.BBTPaySuccessActivity;
import com.baozi.bangbangtang.mall.BBTSellItemListActivity;
import com.baozi.bangbangtang.mall.BBTUserItemActivity;
import com.baozi.bangbangtang.mall.search.BBTSearchResultActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItem1Activity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.ConfirmOrder;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.newusercenter.BBTCouponActivity;
import com.baozi.bangbangtang.newusercenter.BBTMessageActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.newusercenter.BBTReleaseClothesActivity;
import com.baozi.bangbangtang.newusercenter.BBTReleaseShoesActivity;
import com.baozi.bangbangtang.usercenter.BBTOtherCenterFansActivity;
import com.baozi.bangbangtang.usercenter.BBTUserCenterFansListActivity;
import com.baozi.bangbangtang.usercenter.BBTUserInfoEditActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUpdateSyncManager;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.baozi.bangbangtang.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 根据网页链接或 openvc 协议跳转到对应页面
//    例：openvc格式  openvc://?vc=loginvc&focus=password

public class VcRouter {

    //协议名称
    private static final String VC_KEY = "vc";
    private static final String TAB_KEY = "tab";
    private static final String FUNC_KEY = "func";

    //参数名
    private static final String FOCUS_KEY = "focus";
    private static final String TITLE_KEY = "title";
    private static final String URL_KEY = "url";
    private static final String UPDATE_KEY = "update";

    //协议前缀
    private static final String OPENVC_SCHEME = "openvc://";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    //VC路径
    private static final String SELL_ITEM_PATH = "/m/uimall/getSellItem";

    private static final String CATEGORY_ITEM_LIST_PATH = "/m/uimall/getCategoryItemList";

    private static final String USER_ITEM_PATH = "/m/uimall/getUserItem";

    private static final String TAG_PATH = "/m/uiforum/tag";

    private static final String ITEM_BOX_PATH = "/m/uiforum/getitembox";

    private static final String USER_CENTER_PATH = "/m/uiforum/usercenter";

    private static final String ITEM_RECOMMEND_PATH = "/m/uiforum/getitemrecommend";

    /**
     * These two are compared literally against the vc value, whose case is kept even though the
     * keys are lowercased, so "postLookPhotoCameraVC" must arrive with exactly this casing.
     */
    private static final String UGC_PUBLISH_MENU_VC = "ugcpublishmenuvc";
    private static final String POST_LOOK_PHOTO_CAMERA_VC = "postLookPhotoCameraVC";
    private static final String RETRIEVAL_PATH = "/m/uimall/retrieval";


    /**
     * Each path getter below follows the same pattern: debug builds join the path to whatever
     * ApiUrls.getCurrentHost() returns at call time, and release builds join it to
     * RELEASE_BASE_URL, which was fixed during class initialization.
     */
    private static String getSellItemUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + SELL_ITEM_PATH;
        } else {
            return RELEASE_BASE_URL + SELL_ITEM_PATH;
        }
    }

    private static String getCategoryItemListUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + CATEGORY_ITEM_LIST_PATH;
        } else {
            return RELEASE_BASE_URL + CATEGORY_ITEM_LIST_PATH;
        }
    }

    /**
     * For example, the user item branch later appends "?itemId=..." to the result, giving
     * "<host>/m/uimall/getUserItem?itemId=...".
     */
    private static String getUserItemUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + USER_ITEM_PATH;
        } else {
            return RELEASE_BASE_URL + USER_ITEM_PATH;
        }
    }


    private static String getTagUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + TAG_PATH;
        } else {
            return RELEASE_BASE_URL + TAG_PATH;
        }
    }


    private static String getItemBoxUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + ITEM_BOX_PATH;
        } else {
            return RELEASE_BASE_URL + ITEM_BOX_PATH;
        }
    }

    private static String getUserCenterUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + USER_CENTER_PATH;
        } else {
            return RELEASE_BASE_URL + USER_CENTER_PATH;
        }
    }

    private static String getItemRecommendUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + ITEM_RECOMMEND_PATH;
        } else {
            return RELEASE_BASE_URL + ITEM_RECOMMEND_PATH;
        }
    }

    private static String getRetrievalUrl() {
        if (DeviceInfo.isDebugEnabled()) {
            return ApiUrls.getCurrentHost() + RETRIEVAL_PATH;
        } else {
            return RELEASE_BASE_URL + RETRIEVAL_PATH;
        }
    }


    /**
     * Static initializers run before any static method can be called from outside, so the getters
     * above always see this value set even though it is declared after them.
     */
    private static final String RELEASE_BASE_URL = ApiUrls.getReleaseBaseUrl();
    private static final String TEST_BASE_URL = ApiUrls.getCurrentHost();


    // 目前不做任何处理
    public static void handleLink(String url, String tag, Activity context) {
        if (url == null || url.startsWith(HTTP_PREFIX) || !url.startsWith(HTTPS_PREFIX)) {
        }
    }

    // OpenVC协议：  openvc://?vc=loginvc&focus=password
    public static boolean routeUrl(String url, Activity context) {
        // A null url counts as "nothing to route" and returns true, while an empty string returns
        // false without dispatching anything. Raw web links are wrapped as a webvc request and
        // dispatched without URL decoding, because the link is used exactly as given. Any other
        // non-empty string goes to routeOpenVc, which returns false for such input.
        boolean ret = false;
        if (url == null) {
            ret = true;
        } else {
            if (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)) {
                // 如果是http或https，跳转到内嵌网页浏览器
                Map<String, String> params = buildWebVcParams(url, null);
                ret = dispatchRoute(params, context, false);
            } else if (url.length() > 0) {
                ret = routeOpenVc(url, context);
            }
        }
        return ret;
    }

    // 解析参数后分发
    public static boolean routeQuery(String query, Activity context) {
        // Null or empty input, or JSON that JsonHelper cannot turn into a map, returns true
        // without dispatching. Values parsed from JSON are URL-decoded in the branches that honour
        // isNeedDecode.
        boolean ret = true;
        if (query != null && query.length() > 0) {
            Map<String, String> params = JsonHelper.parseToStringMap(query);
            if (params != null) {
                ret = dispatchRoute(params, context,true);
            }
        }
        return ret;
    }


    // 解析openvc str
    // 示例：     openvc://?vc=loginvc&focus=password
    // http或https链接返回true，其余返回false
    public static boolean routeOpenVc(String openVcStr, Activity context) {
        boolean ret = false;
        if (openVcStr != null && !openVcStr.startsWith(HTTP_PREFIX) && !openVcStr.startsWith(HTTPS_PREFIX)) {
            if (openVcStr.startsWith(OPENVC_SCHEME)) {
                Map<String, String> params = BBTUtil.getQueryParams(openVcStr);
                dispatchRoute(params, context,true);
            }
        } else {
            ret = true;
        }

        return ret;
    }


    // 按 vc / tab / func 参数分发；参数为空或无法识别时返回true
    private static boolean dispatchRoute(Map<String, String> params, Activity context, boolean isNeedDecode) {
        // ret defaults to false, so a branch that matches but does not assign ret reports the
        // request as handled.
        boolean ret = false;
        if (params == null) {
            return true;
        }

        Context appCtx = AppContext.getInstance();
        // With no activity, intents are launched from the application context, and
        // startActivitySafely then adds FLAG_ACTIVITY_NEW_TASK because a non-activity context
        // cannot start an activity inside an existing task.
        Context ctx = context != null ? context : appCtx;
        String vc = null;
        String tab = null;
        String func = null;
        // 参数名统一转为小写
        Map<String, String> queryParamsMap = new HashMap<String, String>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            String lowerKey = key.toLowerCase();
            queryParamsMap.put(lowerKey, value);
        }
        Class<?> cls;

        // Only one selector is acted on, in the order vc, then tab, then func. A map with both vc
        // and tab therefore never reaches the tab branch, which lets some vc branches reuse "tab"
        // as an ordinary parameter.
        vc = queryParamsMap.get(VC_KEY);
        tab = queryParamsMap.get(TAB_KEY);
        func = queryParamsMap.get(FUNC_KEY);

        if (vc != null && vc.length() > 0) {
            // An unknown key gives a null class. That skips every class branch, reaches the two
            // literal vc checks, and otherwise ends in the final else with ret = true.
            cls = PageRouter.getInstance().getClassForKey(vc);
            // The web view branch needs a non-empty url. Without one nothing starts, but ret is
            // still false.
            if (null != cls && BBTWebViewActivity.class == cls) {
                String url = queryParamsMap.get(URL_KEY);
                if (url != null && url.length() > 0) {
                    // Decoding happens only for openvc and JSON input. A raw http link from
                    // routeUrl is passed unchanged so that its own percent escapes are not decoded
                    // a second time.
                    if (isNeedDecode) {
                        url = BBTUtil.urlDecode(url);
                    }
                    Intent intent = new Intent(ctx, BBTWebViewActivity.class);
                    intent.putExtra("url", url);

                    String title = queryParamsMap.get(TITLE_KEY);
                    if (title != null && title.length() > 0) {
                        intent.putExtra("title", title);
                    }
                    // When the caller is the WeChat pay entry screen, the web page is opened for a
                    // result with the pay-success request code, and no transition animation is
                    // applied on this path.
                    if (ctx instanceof WXPayEntryActivity) {
                        ((WXPayEntryActivity) ctx).startActivityForResult(intent, BBTOrderConfirmActivity.REQUEST_CODE_PAY_SUCCESS);
                    } else {
                        startActivityWithAnim(intent, ctx);
                    }
                }

                ret = false;
            } else if (null != cls && BBTLoginActivity.class == cls) {

                // Login is started through the activity's own static helper with a null activity,
                // so neither ctx nor any of the query parameters are passed along.
                BBTLoginActivity.start((Activity) null);
                ret = false;
            } else if (null != cls && BBTLookDetailActivity.class == cls) {
                // The intent is built before the check, but it is only started when lookid is
                // non-empty. The id is passed under the extra key "id".
                Intent intent = new Intent(ctx, BBTLookDetailActivity.class);
                String lookId = queryParamsMap.get("lookid");
                if (lookId != null && lookId.length() > 0) {
                    intent.putExtra("id", lookId);
                    startActivityWithAnim(intent, ctx);
                }
                ret = false;
            } else if (null != cls && BBTShareViewActivity.class == cls) {
                // Title, description, thumbnail and share link are copied as they arrived. Only
                // shareonsuccess is URL-decoded, and it is left unset when empty.
                ShareData data = new ShareData();
                data.share_title = queryParamsMap.get("title");
                data.share_text = queryParamsMap.get("description");
                data.image_url = queryParamsMap.get("thumbnilurl");
                data.wap_url = queryParamsMap.get("shareurl");

                String success = queryParamsMap.get("shareonsuccess");
                if (!TextUtils.isEmpty(success)) {
                    data.share_onsuccess = BBTUtil.urlDecode(success);
                }
                Intent intent = new Intent(ctx, BBTShareViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                intent.putExtras(bundle);
                // The share screen also receives the integer flag 5 next to the serialized
                // ShareData.
                intent.putExtra("flag", 5);
                startActivityWithAnim(intent, ctx);
                ret = false;
            } else if (null != cls && BBTSellItemActivity.class == cls) {

                String itemId = queryParamsMap.get("itemid");
                if (itemId != null && itemId.length() > 0) {
                    // The target class follows the screen making the request. From a
                    // BBTSellItem1Activity the item reopens in that class, and from anywhere else
                    // in BBTSellItemActivity. Each intent carries FLAG_ACTIVITY_REORDER_TO_FRONT,
                    // so an instance already in the task is brought forward instead of a new one
                    // being stacked. Nothing starts without a non-empty itemid.
                    if (ctx instanceof BBTSellItemActivity && !(ctx instanceof BBTSellItem1Activity)) {
                        // 如果是BBTSellItemActivity，再次打开
                        Intent intent = new Intent(ctx, BBTSellItemActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("itemId", itemId);
                        startActivityWithAnim(intent, ctx);
                    } else if (ctx instanceof BBTSellItem1Activity) {
                        // 如果是BBTSellItem1Activity，再次打开
                        Intent intent = new Intent(ctx, BBTSellItem1Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("itemId", itemId);
                        startActivityWithAnim(intent, ctx);
                    } else {
                        Intent intent = new Intent(ctx, BBTSellItemActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("itemId", itemId);
                        startActivityWithAnim(intent, ctx);
                    }
                }

                ret = false;
            } else if (null != cls && BBTSellItemListActivity.class == cls) {
                // 宝贝列表
                String categoryId = queryParamsMap.get("categoryid");
                if (categoryId != null && categoryId.length() > 0) {
                    String title = queryParamsMap.get("title");
                    // The list title is decoded whenever present, regardless of isNeedDecode. A
                    // missing title is still passed as a null extra under "sellitem_list_title".
                    if (title != null) {
                        title = BBTUtil.urlDecode(title);
                    }

                    Intent intent = new Intent(ctx, BBTSellItemListActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("sellitem_list_title", title);
                    startActivityWithAnim(intent, ctx);
                }

                ret = false;
            } else if (null != cls && BBTUserItemActivity.class == cls) {
                String itemId = queryParamsMap.get("itemid");
                if (itemId != null && itemId.length() > 0) {
                    String itemUrl = getUserItemUrl();
                    // With itemid=123 the url becomes "<user item
                    // url>?itemId=123&extra=relatedItemList,relatedLookList". The id is appended
                    // without escaping.
                    itemUrl += "?itemId=" + itemId + "&extra=relatedItemList,relatedLookList";
                    Intent intent = new Intent(ctx, BBTUserItemActivity.class);
                    intent.putExtra(URL_KEY, itemUrl);
                    startActivityWithAnim(intent, ctx);
                }

                ret = false;
            } else if (null != cls && BBTBrandTagActivity.class == cls) {

                // This branch has no presence check. The tag is decoded even when absent, and
                // tabposition and orderby are passed as strings that may be null.
                String tagstr = queryParamsMap.get("tag");
                tagstr = BBTUtil.urlDecode(tagstr);
                String type = queryParamsMap.get("tabposition");
                String orderType = queryParamsMap.get("orderby");
                Intent intent = new Intent(ctx, BBTBrandTagActivity.class);
                intent.putExtra("tag", tagstr);
                intent.putExtra("tabPosition", type);
                intent.putExtra("orderBy", orderType);
                startActivityWithAnim(intent, ctx);
                ret = false;
            } else if (null != cls && BBTItemBoxActivity.class == cls) {
                String boxId = queryParamsMap.get("boxid");
                if (boxId != null && boxId.length() > 0) {
                    String boxUrl = getItemBoxUrl();
                    boxUrl += "?boxId=" + boxId;
                    Intent intent = new Intent(ctx, BBTItemBoxActivity.class);
                    intent.putExtra(URL_KEY, boxUrl);
                    // The item box data comes from the static HomePageFragment.currentItemBox,
                    // whatever it holds at this moment. It is not taken from the link, so it may
                    // belong to a box other than boxid.
                    intent.putExtra("itembox_data", HomePageFragment.currentItemBox);
                    intent.putExtra("boxid", boxId);
                    startActivityWithAnim(intent, ctx);
                }

                ret = false;
            } else if (null != cls && BBTOtherUserCenterActivity.class == cls) {
                String userId = queryParamsMap.get("userid");
                String type = queryParamsMap.get("tabposition");
                // The tab position is forwarded as a string and may be null. Nothing starts
                // without a non-empty userid.
                if (userId != null && userId.length() > 0) {
                    Intent intent = new Intent(ctx, BBTOtherUserCenterActivity.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("tabposition", type);
                    startActivityWithAnim(intent, ctx);
                }

                ret = false;
            } else if (null != cls && BBTItemRecommendActivity.class == cls) {
                String recommendId = queryParamsMap.get("recommendid");
                if (recommendId != null && recommendId.length() > 0) {
                    String recommendUrl = getItemRecommendUrl();
                    // The recommendation id appears twice, once inside the request url and once as
                    // its own "recommendid" extra.
                    recommendUrl += "?recommendId=" + recommendId;
                    Intent intent = new Intent(ctx, BBTItemRecommendActivity.class);
                    intent.putExtra(URL_KEY, recommendUrl);
                    intent.putExtra("recommendid", recommendId);
                    startActivityWithAnim(intent, ctx);
                }

                ret = false;
            } else if (null != cls && BBTPaySuccessActivity.class == cls) {
                String url = queryParamsMap.get(URL_KEY);
                // The pay-success url is always decoded, whatever isNeedDecode says. From an
                // activity it is started for a result with the pay-success request code. From the
                // application context it falls back to a plain start with a new task.
                String decodedUrl = BBTUtil.urlDecode(url);
                Intent intent = new Intent(ctx, BBTPaySuccessActivity.class);
                intent.putExtra(URL_KEY, decodedUrl);
                if (ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent,
                            BBTOrderConfirmActivity.REQUEST_CODE_PAY_SUCCESS);
                } else {
                    startActivityWithAnim(intent, ctx);
                }
                ret = false;
            } else if (null != cls && BBTSearchResultActivity.class == cls) {
                String query = queryParamsMap.get("query");
                if (!TextUtils.isEmpty(query)) {
                    String url = getRetrievalUrl();
                    // The raw query is appended unescaped. With query=shoes the url is "<retrieval
                    // url>?query=shoes", and the same text is passed under "query".
                    url += "?query=" + query;
                    Intent intent = new Intent(ctx, BBTSearchResultActivity.class);
                    intent.putExtra(URL_KEY, url);
                    intent.putExtra("query", query);
                    startActivityWithAnim(intent, ctx);
                }
                ret = false;
            } else if (null != cls && BBTUserInfoEditActivity.class == cls) {
                Intent intent = new Intent(ctx, BBTUserInfoEditActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTUserCenterFansListActivity.class == cls) {

                // The "tab" parameter is read here as the fans list flag. This is possible because
                // vc outranks tab, so the tab branch is never entered.
                String flag = queryParamsMap.get("tab");
                Intent intent = new Intent(ctx, BBTUserCenterFansListActivity.class);
                intent.putExtra("flag", flag);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTOrderDetailActivity.class == cls) {

                String orderId = queryParamsMap.get("orderid");
                Intent intent = new Intent(ctx, BBTOrderDetailActivity.class);
                intent.putExtra("orderid", orderId);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTOtherCenterFansActivity.class == cls) {

                String userId = queryParamsMap.get("userid");
                String flag = queryParamsMap.get("tab");
                Intent intent = new Intent(ctx, BBTOtherCenterFansActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("userId", userId);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTReleaseClothesActivity.class == cls) {

                // Both release screens take the same pair of optional extras, order_id and sku_id,
                // and either may be null.
                String skuId = queryParamsMap.get("skuid");
                String orderId = queryParamsMap.get("orderid");
                Intent intent = new Intent(ctx, BBTReleaseClothesActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("sku_id", skuId);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTReleaseShoesActivity.class == cls) {

                String skuId = queryParamsMap.get("skuid");
                String orderId = queryParamsMap.get("orderid");
                Intent intent = new Intent(ctx, BBTReleaseShoesActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("sku_id", skuId);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTOrderActivity.class == cls) {

                Intent intent = new Intent(ctx, BBTOrderActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTCartActivity.class == cls) {

                Intent intent = new Intent(ctx, BBTCartActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTFeedDetailActivity.class == cls) {
                // 首页宝贝详情
                Intent intent = new Intent(ctx, BBTFeedDetailActivity.class);

                // The feed detail url is not checked for presence, and it is decoded only when
                // isNeedDecode is true.
                String url = queryParamsMap.get("url");
                Bundle bundle = new Bundle();
                if (isNeedDecode) {
                    url = BBTUtil.urlDecode(url);
                }
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTCouponActivity.class == cls) {

                Intent intent = new Intent(ctx, BBTCouponActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTMessageActivity.class == cls) {

                Intent intent = new Intent(ctx, BBTMessageActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTMyFollowBrandActivity.class == cls) {
                Intent intent = new Intent(ctx, BBTMyFollowBrandActivity.class);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (null != cls && BBTReleaseBoxActivity.class == cls) {
                String boxId = queryParamsMap.get("boxid");
                Intent intent = new Intent(ctx, BBTReleaseBoxActivity.class);
                intent.putExtra("boxId", boxId);
                startActivityWithAnim(intent, ctx);

                ret = false;
            } else if (UGC_PUBLISH_MENU_VC.equals(vc)) {
                //VC=UGCPublishMenuVC&tipStr=dd(可选)
                String tipStr = queryParamsMap.get("tipstr");
                boolean showTip = true;
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                intent.putExtra("selecttab", 0);
                intent.putExtra("show_dialog", showTip);
                intent.putExtra("show_dialog_title", tipStr);
                // CLEAR_TOP together with SINGLE_TOP brings an existing BBTMainActivity forward,
                // finishes the activities above it, and delivers this intent to it instead of
                // creating a second instance. The selecttab extra then chooses the tab, and this
                // launch uses no transition animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);

                ret = false;
            } else if (POST_LOOK_PHOTO_CAMERA_VC.equals(vc)) {
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                // Tab index 2 is selected with show_post_menu set, so the main screen opens on the
                // same tab the assortment route uses.
                intent.putExtra("selecttab", 2);
                intent.putExtra("show_post_menu", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);

                ret = false;
            } else if (null != cls && Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(ctx, cls);
                startActivityWithAnim(intent, ctx);
                ret = false;
            } else {
                ret = true;
            }
        } else if (tab != null && tab.length() > 0) {
            // The tab routes all reopen BBTMainActivity with a selecttab index:
            // NewHomePageFragment is 0, HomePageFragment is 1, AssortmentFragment is 2 and
            // UserCenterFragment is 3. A matched tab leaves ret false.
            cls = PageRouter.getInstance().getClassForKey(tab);
            if (null != cls && UserCenterFragment.class == cls) {
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                intent.putExtra("selecttab", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);

            } else if (null != cls && AssortmentFragment.class == cls) {
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                intent.putExtra("selecttab", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);

            } else if (null != cls && NewHomePageFragment.class == cls) {
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                intent.putExtra("selecttab", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);

            } else if (null != cls && HomePageFragment.class == cls) {
                Intent intent = new Intent(ctx, BBTMainActivity.class);
                intent.putExtra("selecttab", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(intent, ctx, false);
            } else {
                ret = true;
            }
        } else if (func != null && func.length() > 0) {
            // Func names are compared case-sensitively against "addcart", "buy" and "update". Any
            // other func value matches nothing and still returns false.
            if (func.equals("addcart")) {
                final String skuId = queryParamsMap.get("skuid");
                if (skuId == null || skuId.length() == 0) {
                    return true;
                }
                // A missing amount makes Integer.parseInt(null) throw NumberFormatException too,
                // so both a missing and a non-numeric amount return true before any request is
                // sent.
                String amountStr = queryParamsMap.get("amount");
                int amount;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    return true;
                }

                // The request body is {"skuList":[<one CartSku>]}. It is serialized with Gson and
                // re-parsed into a JSONObject because postRequest takes a JSONObject.
                List<CartSku> skuList = new ArrayList<CartSku>();
                CartSku sku = new CartSku();
                sku.skuId = skuId;
                sku.amount = amount;
                skuList.add(sku);
                Map<String, List<CartSku>> datas = new HashMap<String, List<CartSku>>();
                datas.put("skuList", skuList);
                String jsonStr = GsonHelper.toJson(datas);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {

                }

                // The request is asynchronous, so dispatchRoute returns false before any reply
                // arrives. The toasts use the application context because the requesting activity
                // may already be gone.
                HttpRequestManager.getInstance().postRequest(ApiUrls.getAddCartUrl(), jsonObject,
                        new Response.Listener<BBTRespondData>() {
                            @Override
                            public void onResponse(BBTRespondData response) {
                                handleAddCartResponse(response);
                            }

                            public void handleAddCartResponse(BBTRespondData respond) {
                                // The server reports success with errno "0". Any other errno, like
                                // a network error, shows the add-to-cart error toast.
                                if (respond.errno.equals("0")) {
                                    Toast.makeText(AppContext.getInstance(), R.string.text_sellitem_addcart_succeed, Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(AppContext.getInstance(), R.string.text_sellitem_addcart_error, Toast.LENGTH_LONG).show();

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(AppContext.getInstance(), R.string.text_sellitem_addcart_error, Toast.LENGTH_LONG).show();
                            }
                        });
            } else if (func.equals("buy")) {
                final String skuId = queryParamsMap.get("skuid");
                if (skuId == null || skuId.length() == 0) {
                    return true;
                }
                final String groupId = queryParamsMap.get("groupid");
                final String unitId = queryParamsMap.get("unitid");

                String amountStr = queryParamsMap.get("amount");
                int amount;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    return true;
                }

                final List<CartSku> skuList = new ArrayList<CartSku>();
                CartSku sku = new CartSku();
                sku.skuId = skuId;
                sku.amount = amount;
                skuList.add(sku);
                Map<String, Object> datas = new HashMap<String, Object>();
                datas.put("skuList", skuList);
                // groupId and unitId go into the body only when non-empty, so a plain single-SKU
                // purchase sends only skuList.
                if (!TextUtils.isEmpty(groupId)) {
                    datas.put("groupId", groupId);
                }
                if (!TextUtils.isEmpty(unitId)) {
                    datas.put("unitId", unitId);
                }
                String jsonStr = GsonHelper.toJson(datas);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ctx is copied into a final local so that the listener can use it to start the
                // confirm screen when the reply arrives.
                final Context orderContext = ctx;
                HttpRequestManager.getInstance().postRequest(ApiUrls.getConfirmOrderUrl(), jsonObject,
                        new Response.Listener<BBTRespondData>() {
                            @Override
                            public void onResponse(BBTRespondData response) {
                                handleBuyResponse(response);
                            }

                            public void handleBuyResponse(BBTRespondData respond) {
                                // The confirm screen opens only when data parses into a
                                // ConfirmOrder with a non-null skuGroupList. It receives that
                                // order, the original one-item SKU list and the raw groupId and
                                // unitId. A parse exception shows the buy error toast, while a
                                // null data field shows nothing.
                                if (respond.data != null) {
                                    try {
                                        ConfirmOrder confirmOrderRespond = GsonHelper.fromJson(respond.data, ConfirmOrder.class);

                                        if (confirmOrderRespond != null && confirmOrderRespond.skuGroupList != null) {

                                            Intent intent = new Intent(orderContext, BBTOrderConfirmActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", confirmOrderRespond);
                                            intent.putExtra("skulist", (Serializable) skuList);
                                            intent.putExtra("groupId",groupId);
                                            intent.putExtra("unitId",unitId);
                                            intent.putExtras(bundle);
                                            startActivityWithAnim(intent, orderContext);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(AppContext.getInstance(), R.string.text_sellitem_buy_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(AppContext.getInstance(), R.string.text_sellitem_buy_error, Toast.LENGTH_LONG).show();
                            }
                        });
            } else if (func.equals("update")) {
                // The update check uses the caller's activity, not the application fallback, so a
                // call without an activity does nothing.
                if (context != null) {
                    BBTUpdateSyncManager.checkUpdate(context, true);
                }
            }
        } else {
            // A map with none of vc, tab or func, for example only {title=x}, is reported as not
            // handled.
            ret = true;
        }
        return ret;
    }

    /**
     * An http link becomes the same kind of map an openvc link would produce, {vc=webvc,
     * url=<link>}, so the web page is resolved through PageRouter like any other vc. Null url or
     * title values are left out rather than stored as nulls.
     */
    private static Map<String, String> buildWebVcParams(String url, String title) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(VC_KEY, "webvc");
        if (url != null)
            params.put(URL_KEY, url);
        if (title != null)
            params.put(TITLE_KEY, title);
        return params;
    }

    /**
     * A null intent is ignored. An activity context starts the intent in its own task and can
     * apply the custom transition. Any other context must add FLAG_ACTIVITY_NEW_TASK, and no
     * transition is applied because no activity exists to override it.
     */
    private static void startActivitySafely(Intent intent, Context context, boolean anim) {
        if (intent != null) {
            if (context instanceof Activity) {
                context.startActivity(intent);
                if (anim) {
                    ((Activity) context).overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Every dispatch branch except the main-tab routes and the for-result launches goes through
     * here, so those screens open with the activity_new and activity_new_exit transition.
     */
    private static void startActivityWithAnim(Intent intent, Context context) {
        startActivitySafely(intent, context, true);
    }


}
