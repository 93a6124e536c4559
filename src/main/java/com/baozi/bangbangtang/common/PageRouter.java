/*
 * Maps string page keys to fully qualified class names and keeps a stack of keys for the pages
 * currently open. The map is static but is filled by the private constructor of the eagerly
 * created singleton, so it is complete once the class has loaded. getClassForKey resolves a key to
 * a Class by reflection, and getKeyForClassName does the reverse by scanning the map. push and pop
 * translate class names into keys to maintain the stack, and getStackPath joins that stack with
 * commas.
 */
package com.baozi.bangbangtang.common;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.util.Log;

import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.feed.BBTLookDetailActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseBoxActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.AssortmentFragment;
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
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.newusercenter.BBTCouponActivity;
import com.baozi.bangbangtang.newusercenter.BBTMessageActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.newusercenter.BBTReleaseClothesActivity;
import com.baozi.bangbangtang.newusercenter.BBTReleaseShoesActivity;
import com.baozi.bangbangtang.usercenter.BBTAddAddressActivity;
import com.baozi.bangbangtang.usercenter.BBTAddressActivity;
import com.baozi.bangbangtang.usercenter.BBTOtherCenterFansActivity;
import com.baozi.bangbangtang.usercenter.BBTSelectcouponActivity;
import com.baozi.bangbangtang.usercenter.BBTSettingActivity;
import com.baozi.bangbangtang.usercenter.BBTUserCenterFansListActivity;
import com.baozi.bangbangtang.usercenter.BBTUserInfoEditActivity;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageRouter {
    /**
     * Keys are matched exactly and case-sensitively, as HashMap keys. Nine of these constants get
     * no map entry: photoPage, pointEditPage, buyConfirmPopPage, userCenterPage,
     * imageZoomViewPage, addGoodsPage, addCommentAndTagsPage, userAvatarPhotoCameraPage and
     * postPhotoCameraPage. getClassForKey returns null for them, and they never appear on the
     * stack.
     */
    public static final String webPage = "webvc";
    public static final String loginPage = "loginvc";
    public static final String feedTablePage = "feedtablevc";
    public static final String lookDetailPage = "lookdetailvc";
    public static final String selfCenterPage = "selfcentervc";
    public static final String otherCenterPage = "otherscentervc";
    public static final String userInfoEditPage = "userinfoeditvc";
    public static final String mallHomePage = "mallhomevc";
    public static final String userItemPage = "useritemvc";
    public static final String sellItemPage = "sellitemvc";
    public static final String sellItemListPage = "sellitemlistvc";
    public static final String photoPage = "photovc";
    public static final String cartPage = "cartvc";
    public static final String pointEditPage = "pointeditvc";
    public static final String buyConfirmPopPage = "buyConfirmPopViewController";
    public static final String itemBoxPage = "boxvc";
    public static final String userCenterPage = "userCenterVc";
    public static final String tagPage = "tagvc";
    public static final String categoryPage = "categoryvc";
    public static final String searchResultPage = "searchresultvc";
    public static final String itemRecommendPage = "itemrecommendvc";
    public static final String chooseCouponPage = "chooseCoupontvc";
    public static final String orderConfirmPage = "orderconfirmvc";
    public static final String imageZoomViewPage = "imageZoomViewController";
    public static final String fansPage = "fanstvc";
    public static final String userCenterFansPage = "usercenterFansVc";
    public static final String otherCenterFansPage = "othercenterFansVc";
    public static final String userCenterOrderListPage = "usercenterorderlisttvc";
    public static final String releaseItemBoxPage = "releaseitemboxvc";
    public static final String userCenterCouponPage = "usercentercoupontvc";
    public static final String messagePage = "messagetvc";
    public static final String settingPage = "settingtvc";
    public static final String addressPage = "addresstvc";
    public static final String addAddressPage = "addaddresstvc";
    public static final String editAddressPage = "editAddresstvc";
    public static final String chooseAddressPage = "chooseAddresstvc";
    public static final String paySuccessPage = "paySuccessVC";
    public static final String cartEditAddressPage = "cartEditAddressTVC";
    public static final String userInfoEditViewPage = "userInfoEditViewController";
    public static final String sharePage = "sharevc";
    public static final String addGoodsPage = "addgoodsVC";
    public static final String addCommentAndTagsPage = "addCommentAndTagsVC";
    public static final String userAvatarPhotoCameraPage = "userAvatarPhotoCameraVC";
    public static final String postPhotoCameraPage = "postPhotoCameraVC";
    public static final String orderDetailPage = "orderDetailVC";
    public static final String clothesSizeRecommendPostPage = "clothesSizeRecommendPostVC";
    public static final String shoesSizeRecommendPostPage = "shoesSizeRecommendPostVC";
    public static final String followBrandPage = "followbrandvc";
    public static final String feedDetailPage = "feeddetailvc";

    /**
     * Static, so every PageRouter shares it, but only the constructor writes to it.
     */
    private static Map<String, String> classNamesByKey;

    private static PageRouter instance = new PageRouter();
    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    /**
     * Holds keys, not class names, in push order with the newest at the end; only push and pop
     * change it.
     */
    private ArrayList<String> pageStack;
    public static PageRouter getInstance(){
        return instance;
    }

    private PageRouter(){
        // The null check keeps an existing map from being replaced, so a second construction would
        // re-put the same entries into it rather than start empty.
        if (classNamesByKey == null)
            classNamesByKey = new HashMap<>();
        if (pageStack == null){
            pageStack = new ArrayList<>();
        }

        classNamesByKey.put(webPage, BBTWebViewActivity.class.getName());
        classNamesByKey.put(loginPage, BBTLoginActivity.class.getName());
        classNamesByKey.put(feedTablePage, NewHomePageFragment.class.getName());
        classNamesByKey.put(lookDetailPage, BBTLookDetailActivity.class.getName());
        classNamesByKey.put(selfCenterPage, UserCenterFragment.class.getName());
        classNamesByKey.put(otherCenterPage, BBTOtherUserCenterActivity.class.getName());
        classNamesByKey.put(userInfoEditPage, BBTUserInfoEditActivity.class.getName());
        classNamesByKey.put(mallHomePage, HomePageFragment.class.getName());
        classNamesByKey.put(cartPage, BBTCartActivity.class.getName());
        classNamesByKey.put(chooseCouponPage, BBTSelectcouponActivity.class.getName());
        classNamesByKey.put(orderConfirmPage, BBTOrderConfirmActivity.class.getName());
        classNamesByKey.put(fansPage, BBTUserCenterFansListActivity.class.getName());
        classNamesByKey.put(messagePage, BBTMessageActivity.class.getName());
        classNamesByKey.put(settingPage, BBTSettingActivity.class.getName());
        // Several keys share one class. addressPage, chooseAddressPage and cartEditAddressPage all
        // map to BBTAddressActivity, and addAddressPage and editAddressPage both map to
        // BBTAddAddressActivity. A reverse lookup for such a class returns just one of its keys.
        classNamesByKey.put(addressPage, BBTAddressActivity.class.getName());
        classNamesByKey.put(addAddressPage, BBTAddAddressActivity.class.getName());
        classNamesByKey.put(editAddressPage, BBTAddAddressActivity.class.getName());
        classNamesByKey.put(chooseAddressPage, BBTAddressActivity.class.getName());
        classNamesByKey.put(cartEditAddressPage, BBTAddressActivity.class.getName());
        // userInfoEditViewPage repeats the class of userInfoEditPage, and userCenterFansPage
        // repeats the class of fansPage, so these pairs also collide in reverse lookups.
        classNamesByKey.put(userInfoEditViewPage, BBTUserInfoEditActivity.class.getName());
        classNamesByKey.put(sharePage, BBTShareViewActivity.class.getName());
        classNamesByKey.put(sellItemPage, BBTSellItemActivity.class.getName());
        classNamesByKey.put(sellItemListPage, BBTSellItemListActivity.class.getName());
        classNamesByKey.put(userItemPage, BBTUserItemActivity.class.getName());
        classNamesByKey.put(tagPage, BBTBrandTagActivity.class.getName());
        classNamesByKey.put(itemBoxPage, BBTItemBoxActivity.class.getName());
        classNamesByKey.put(itemRecommendPage, BBTItemRecommendActivity.class.getName());
        classNamesByKey.put(paySuccessPage, BBTPaySuccessActivity.class.getName());
        classNamesByKey.put(userCenterFansPage, BBTUserCenterFansListActivity.class.getName());
        classNamesByKey.put(otherCenterFansPage, BBTOtherCenterFansActivity.class.getName());
        classNamesByKey.put(userCenterOrderListPage, BBTOrderActivity.class.getName());
        classNamesByKey.put(releaseItemBoxPage, BBTReleaseBoxActivity.class.getName());
        classNamesByKey.put(categoryPage, AssortmentFragment.class.getName());
        classNamesByKey.put(searchResultPage, BBTSearchResultActivity.class.getName());
        classNamesByKey.put(userCenterCouponPage, BBTCouponActivity.class.getName());
        classNamesByKey.put(orderDetailPage, BBTOrderDetailActivity.class.getName());
        classNamesByKey.put(clothesSizeRecommendPostPage, BBTReleaseClothesActivity.class.getName());
        classNamesByKey.put(shoesSizeRecommendPostPage, BBTReleaseShoesActivity.class.getName());
        classNamesByKey.put(followBrandPage, BBTMyFollowBrandActivity.class.getName());
        classNamesByKey.put(feedDetailPage, BBTFeedDetailActivity.class.getName());
    }

    /**
     * Returns null for an unmapped key or when the named class cannot be loaded; the failure is
     * only logged. Class.forName also initializes the class the first time it loads it.
     */
    public Class getClassForKey(String key){
        Class cls = null;
        String className = classNamesByKey.get(key);
        if (className != null){
            try {
                cls = Class.forName(className);
            }
            catch (Exception e){
                Log.d("classFromString", "=" + e);
            }
        }
        return cls;
    }

    /**
     * Scans every entry in turn, and a null or unmapped class name gives null. When several keys
     * share the class, the result is whichever key HashMap iteration meets first, which is not
     * tied to insertion order. For example, BBTAddressActivity may yield addresstvc,
     * chooseAddresstvc or cartEditAddressTVC.
     */
    public String getKeyForClassName(String className){
        String key = null;
        for (String keyName : classNamesByKey.keySet()){
            String value = classNamesByKey.get(keyName);
            if (className != null && className.equals(value)){
                key = keyName;
                break;
            }
        }
        return key;
    }

    /**
     * A class without a key leaves the stack unchanged, so such classes need no matching pop.
     */
    public void push(String activityClassName){
        String key = getKeyForClassName(activityClassName);
        if (key != null)
            pageStack.add(key);
    }

    public void pop(String activityClassName){
        String key = getKeyForClassName(activityClassName);
        // Removes an entry only when the class's key is the top entry. With the stack [loginvc,
        // cartvc], a pop for BBTLoginActivity's name leaves the stack as it is, so pops must come
        // in the reverse order of the pushes.
        if (pageStack.size() > 0 && key != null && key.equals(pageStack.get(pageStack.size() - 1)))
            pageStack.remove(pageStack.size() - 1);
    }

    /**
     * Joins keys from bottom to top with commas and no spaces: [webvc, cartvc] gives
     * "webvc,cartvc", and an empty stack gives "".
     */
    public String getStackPath(){
        String path = "";
        for (int i=0; i<pageStack.size(); i++){
            String key = pageStack.get(i);
            if (i == 0)
                path += key;
            else
                path += "," + key;
        }
        return path;
    }
}
