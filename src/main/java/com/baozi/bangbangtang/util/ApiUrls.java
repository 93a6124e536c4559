/*
 * Builds the absolute URL for each server endpoint the app calls, one static getter per endpoint.
 * Most getters check DeviceInfo.isDebugEnabled() on every call. In debug mode they join the
 * mutable apiHost or mobileHost with a path; otherwise they use the constant releaseHost. Paths
 * come in three shapes: a bare path placed after a version prefix such as v1Prefix, a path that
 * carries its own version segment such as "/3.0/…", and a page path under "/m". setBaseUrl
 * rewrites both debug hosts and the debug domain together, so it changes results only while debug
 * mode is on, except for getCurrentHost, which reads mobileHost in either mode.
 */
package com.baozi.bangbangtang.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用于维护所有API的URL（如需更改服务器地址，请调用setBaseUrl进行设置）
 * 
 * 地址定义分为两个层级：1、公共前缀 2、特定API的URL（即userCenterUrl、*Path等）
 * 
 * 修改URL时，请严格按上述所述的层级调整。
 * 
 */
public class ApiUrls {

	/**
	 * 公共前缀
	 */
	private static final String v1Prefix = "/1.0";
	/**
	 * Version prefixes are concatenated between host and path with no separator added. Each must
	 * therefore begin with a slash and end without one, as in host + "/1.0" + "/uimall/cart".
	 */
	private static final String v26Prefix = "/2.6";
	private static final String v3Prefix = "/3.0";
	/**
	 * The mobile page paths below write "/m" into their own literals. Editing this constant does
	 * not move any of them.
	 */
	private static final String mobilePrefix = "/m";

	// 调试模式下使用的地址，可通过setBaseUrl修改
	private static String apiHost = "http://apidev.shopapp.example";
	/**
	 * Starts with the same string as apiHost, and in this class only setBaseUrl writes it, always
	 * with the value it gives apiHost. So in debug mode, page URLs and API URLs share one host.
	 */
	private static String mobileHost = "http://apidev.shopapp.example";
	/**
	 * Returned by getDomain only in debug mode. The initial value begins with a dot, but
	 * setBaseUrl replaces it with URL.getHost(), which has no leading dot, scheme or port.
	 */
	private static String domain = ".shopapp.example"; 
	
	/**
	 * releaseApiHost, releaseHost and releaseMobileHost hold the same string. Release-mode getters
	 * read releaseHost, getBaseUrl and getKidsApiUrl read releaseApiHost, and all of them resolve
	 * to one server.
	 */
	private static final String releaseApiHost = "https://mapi.storeapp.example";
	private static final String releaseHost = "https://mapi.storeapp.example";
	private static final String releaseMobileHost = "https://mapi.storeapp.example";
	private static final String releaseDomain = ".storeapp.example";
	/**
	 * These release prefixes equal their debug counterparts. Of them, only releaseV3Prefix is
	 * read, by getCategoryListUrl, and there it is used in both modes.
	 */
	private static final String releaseV1Prefix = "/1.0";
	private static final String releaseV26Prefix = "/2.6";
	private static final String releaseV3Prefix = "/3.0";
	private static final String releaseMobilePrefix = "/m";

	/**
	 * Returns only the host part with no version prefix or path, so callers that build their own
	 * URLs must add "/1.0" or similar themselves. In debug mode this is whatever setBaseUrl stored
	 * last.
	 */
	public static String getBaseUrl() {
		// The mode is read on each call and nothing is cached. A caller that keeps a returned
		// string keeps the old host after the mode or base URL changes.
		return DeviceInfo.isDebugEnabled() ? apiHost : releaseApiHost;
	}

	/**
	 * The debug branch yields the leading-dot default until setBaseUrl runs, and afterwards a bare
	 * host name. Callers matching cookie or link domains see either form.
	 */
	public static String getDomain() {
		return DeviceInfo.isDebugEnabled() ? domain : releaseDomain;
	}

	/**
	 * Expects a scheme and host with no trailing slash, because getters append "/1.0/…" directly.
	 * A base ending in "/" produces "//1.0/…". Only debug-mode results change.
	 */
	public static void setBaseUrl(String newBaseUrl) {
		// Both hosts are assigned before parsing. If the string is malformed, apiHost and
		// mobileHost still take the new value while domain keeps its previous one.
		apiHost = newBaseUrl;
		mobileHost = newBaseUrl;
		try {
			// URL.getHost() drops scheme, port and path. For a base carrying a port, the domain is
			// only the host name, while the port stays in apiHost and mobileHost.
			domain = (new URL(newBaseUrl)).getHost();
		} catch (MalformedURLException e) {
			// The failure is only printed and not rethrown. The caller returns normally and cannot
			// tell that domain was left unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Has no debug check. In release mode it still returns the debug mobileHost (its initial value
	 * or the last setBaseUrl argument) rather than releaseHost.
	 */
	public static String getCurrentHost() {
		return mobileHost;
	}

	/**
	 * Returns releaseHost regardless of debug mode or setBaseUrl. This suits code that must reach
	 * the release server even in a debug build.
	 */
	public static String getReleaseBaseUrl() {
		return releaseHost;
	}

	// ----------------------------------Kids-----------------------------------
	// ----------------------------------首页-----------------------------------
	private static final String homePage252Path = "/2.5.2/uimall/homePage";

	/**
	 * Returns releaseApiHost with no path and no mode check, so neither debug mode nor setBaseUrl
	 * affects it. homePage252Path, declared just above, is read by getHomePage252Url instead.
	 */
	public static String getKidsApiUrl() {
		return releaseApiHost;
	}

	// ----------------------------------首页（新首页）-----------------------------------
	private static final String mobileHomePagePath = "/m/uimall/homePage";

	/**
	 * A page URL rather than a versioned API: debug mode uses mobileHost, and the path already
	 * holds "/m". In release mode this gives releaseHost + "/m/uimall/homePage".
	 */
	public static String getMobileHomePageUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + mobileHomePagePath : releaseHost + mobileHomePagePath;
	}

	// ----------------------------------发现好货-----------------------------------
	private static final String mobileFindGoodsPath = "/m/uimall/findGoods";

	/**
	 * Built the same way as the mobile home page. In release mode the result is releaseHost +
	 * "/m/uimall/findGoods".
	 */
	public static String getMobileFindGoodsUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + mobileFindGoodsPath : releaseHost + mobileFindGoodsPath;
	}

	// ----------------------------------10号活动-----------------------------------

	private static final String activity10Path = "/m/uiforum/activity?id=10";

	/**
	 * The activity id 10 is fixed inside the path constant. For other ids, getActivityUrl returns
	 * the same page ending in "?id=" so the caller can append the id.
	 */
	public static String getActivity10Url() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + activity10Path : releaseHost + activity10Path;
	}

	/**
	 * The version "/2.5.2" is part of the path, so no prefix is added. Unlike the other page-style
	 * getters above, debug mode reads apiHost here.
	 */
	public static String getHomePage252Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + homePage252Path : releaseHost + homePage252Path;
	}

	/**
	 * Embeds "/3.0", giving host + "/3.0/uiforum/getFeedList". It differs from getFeedListV1Url
	 * only in that version segment.
	 */
	private static final String feedList3Path = "/3.0/uiforum/getFeedList";

	public static String getFeedList3Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + feedList3Path : releaseHost + feedList3Path;
	}
	
	/**
	 * Reading feedListPath, which is declared further down, is legal because it is read inside a
	 * method body and not in a field initializer. The result is host + "/1.0/uiforum/getFeedList".
	 */
	public static String getFeedListV1Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + feedListPath : releaseHost + v1Prefix + feedListPath;
	}

	// ----------------------------------发现页feed流-----------------------------------
	private static final String feedListPath = "/uiforum/getFeedList";
	
	private static final String mobileForumPagePath = "/m/uiforum/storefront";

	// ----------------------------------新版（用户中心feed流）-----------------------------------
	private static final String userCenterV1Path = "/uiforum/userCenter";

	/**
	 * userCenterV1Path and userCenterPath hold the same string. This getter and getUserCenterUrl
	 * return identical URLs, host + "/1.0/uiforum/userCenter".
	 */
	public static String getUserCenterV1Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userCenterV1Path : releaseHost + v1Prefix + userCenterV1Path;
	}
	
	// ----------------------------------新版（意见反馈）-----------------------------------
	private static final String feedbackMsgList3Path = "/3.0/uiforum/getFeedbackMsgList";

	/**
	 * The version is embedded in the path, giving host + "/3.0/uiforum/getFeedbackMsgList" with no
	 * v1Prefix added.
	 */
	public static String getFeedbackMsgList3Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + feedbackMsgList3Path : releaseHost + feedbackMsgList3Path;
	}

	// ----------------------------------新版（公告Url）-----------------------------------
	private static final String noticeMsgListPath = "/uiforum/getNoticeMsgList";

	/**
	 * Uses the standard v1 shape: host, then "/1.0", then the path, giving host +
	 * "/1.0/uiforum/getNoticeMsgList".
	 */
	public static String getNoticeMsgListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + noticeMsgListPath : releaseHost + v1Prefix + noticeMsgListPath;
	}

	// ----------------------------------新版（BoB详情Url）-----------------------------------
	private static final String lookPath = "/uiforum/getLook";

	/**
	 * In release mode this returns releaseHost + "/1.0/uiforum/getLook". Debug mode swaps only the
	 * host part.
	 */
	public static String getLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + lookPath : releaseHost + v1Prefix + lookPath;
	}

	// ----------------------------------新版（购物车）-----------------------------------
	private static final String cartPath = "/uimall/cart";

	/**
	 * host + "/1.0/uimall/cart". The other cart endpoints that follow (update, confirm, stock
	 * check) differ only in the final segment.
	 */
	public static String getCartUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + cartPath : releaseHost + v1Prefix + cartPath;
	}

	// ----------------------------------新版（购物车数量REST[更新]）-----------------------------------
	private static final String updateCartPath = "/uimall/updateCart";

	/**
	 * host + "/1.0/uimall/updateCart". It shares host and prefix with getCartUrl, so changing
	 * v1Prefix moves both.
	 */
	public static String getUpdateCartUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateCartPath : releaseHost + v1Prefix + updateCartPath;
	}

	// ----------------------------------新版（确认订单接口）-----------------------------------
	private static final String confirmOrderPath = "/uimall/confirmOrder";

	/**
	 * Resolves to host + "/1.0/uimall/confirmOrder".
	 */
	public static String getConfirmOrderUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + confirmOrderPath : releaseHost + v1Prefix + confirmOrderPath;
	}

	// ----------------------------------新版（购物车库存检查接口）-----------------------------------
	private static final String cartCheckStockPath = "/uimall/cartCheckStock";

	/**
	 * Resolves to host + "/1.0/uimall/cartCheckStock".
	 */
	public static String getCartCheckStockUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + cartCheckStockPath : releaseHost + v1Prefix + cartCheckStockPath;
	}

	// ----------------------------------新版（贴数评论接口）-----------------------------------
	private static final String lookPrevCommentPath = "/uiforum/getLookPrevComment";

	/**
	 * The three look-comment endpoints (previous, add, delete) all sit under "/1.0/uiforum/". For
	 * example, this one yields host + "/1.0/uiforum/getLookPrevComment".
	 */
	public static String getLookPrevCommentUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + lookPrevCommentPath : releaseHost + v1Prefix + lookPrevCommentPath;
	}

	// ----------------------------------新版（贴数评论添加接口）-----------------------------------
	private static final String addLookCommentPath = "/uiforum/addLookComment";

	public static String getAddLookCommentUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addLookCommentPath : releaseHost + v1Prefix + addLookCommentPath;
	}

	// ----------------------------------新版（贴数评论删除接口）-----------------------------------
	private static final String deleteLookCommentPath = "/uiforum/deleteLookComment";

	public static String getDeleteLookCommentUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteLookCommentPath : releaseHost + v1Prefix + deleteLookCommentPath;
	}
	
	// ----------------------------------新版（用户登录发送验证码）-----------------------------------
	private static final String sendLoginAuthCodePath = "/uicommon/sendLoginAuthCode";

	/**
	 * Login endpoints live under "/uicommon" rather than "/uiforum" or "/uimall". This one yields
	 * host + "/1.0/uicommon/sendLoginAuthCode", and getSendLoginVoiceCodeUrl is its voice
	 * counterpart.
	 */
	public static String getSendLoginAuthCodeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + sendLoginAuthCodePath : releaseHost + v1Prefix + sendLoginAuthCodePath;
	}

	// ----------------------------------新版（用户登录接口）-----------------------------------
	private static final String loginPath = "/uicommon/login";

	/**
	 * Resolves to host + "/1.0/uicommon/login". getLogoutUrl uses the same group with "/logout".
	 */
	public static String getLoginUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + loginPath : releaseHost + v1Prefix + loginPath;
	}

	// ----------------------------------新版（购物车省市列表接口）-----------------------------------
	private static final String cityListPath = "/uimall/getCityList";

	/**
	 * Resolves to host + "/1.0/uimall/getCityList".
	 */
	public static String getCityListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + cityListPath : releaseHost + v1Prefix + cityListPath;
	}

	// ----------------------------------新版（购物车地址列表接口）-----------------------------------
	private static final String addressListPath = "/uimall/getAddressList";

	/**
	 * The address list, add, update and delete getters share host + "/1.0/uimall/" and differ only
	 * in the last segment, for example "getAddressList" here.
	 */
	public static String getAddressListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addressListPath : releaseHost + v1Prefix + addressListPath;
	}

	// ----------------------------------新版（添加地址接口）-----------------------------------
	private static final String addAddressPath = "/uimall/addAddress";

	public static String getAddAddressUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addAddressPath : releaseHost + v1Prefix + addAddressPath;
	}
	
	// ----------------------------------新版（更新地址接口）-----------------------------------
	private static final String updateAddressPath = "/uimall/updateAddress";

	public static String getUpdateAddressUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateAddressPath : releaseHost + v1Prefix + updateAddressPath;
	}
	
	// ----------------------------------新版（删除地址接口）-----------------------------------
	private static final String deleteAddressPath = "/uimall/deleteAddress";

	public static String getDeleteAddressUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteAddressPath : releaseHost + v1Prefix + deleteAddressPath;
	}
	
	// ----------------------------------新版（获取用户信息接口）-----------------------------------
	private static final String userPath = "/uiforum/getUser";

	/**
	 * host + "/1.0/uiforum/getUser". getUpdateUserUrl just below shares the same group.
	 */
	public static String getUserUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userPath : releaseHost + v1Prefix + userPath;
	}

	// ----------------------------------新版（更新用户信息接口）-----------------------------------
	private static final String updateUserPath = "/uiforum/updateUser";

	public static String getUpdateUserUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateUserPath : releaseHost + v1Prefix + updateUserPath;
	}
	
	// ----------------------------------新版（Feed[UserCenter]）-----------------------------------
	private static final String userCenterPath = "/uiforum/userCenter";
	
	/**
	 * Produces exactly the same string as getUserCenterV1Url, because both path constants are
	 * equal. getUserCenter3Url is the "/3.0" variant.
	 */
	public static String getUserCenterUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userCenterPath : releaseHost + v1Prefix + userCenterPath;
	}
	
	// ----------------------------------新版（获取优惠券列表接口）-----------------------------------
	private static final String couponListPath = "/uimall/getCouponList";

	/**
	 * host + "/1.0/uimall/getCouponList". getDisableCouponListUrl is the list of coupons under
	 * "getDisableCouponList".
	 */
	public static String getCouponListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + couponListPath : releaseHost + v1Prefix + couponListPath;
	}

	// ----------------------------------新版（用户退出登录接口）-----------------------------------
	private static final String logoutPath = "/uicommon/logout";

	public static String getLogoutUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + logoutPath : releaseHost + v1Prefix + logoutPath;
	}

	// ----------------------------------新版（我喜欢的列表）-----------------------------------
	private static final String likedListPath = "/uiforum/getLikedList";

	/**
	 * Resolves to host + "/1.0/uiforum/getLikedList".
	 */
	public static String getLikedListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + likedListPath : releaseHost + v1Prefix + likedListPath;
	}

	// ----------------------------------新版（创建订单）-----------------------------------
	private static final String createOrderPath = "/uimall/createOrder";

	/**
	 * createOrder, getPaySign and getOrderList are all built on the same "/1.0/uimall/" base and
	 * differ only in the trailing name.
	 */
	public static String getCreateOrderUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createOrderPath : releaseHost + v1Prefix + createOrderPath;
	}
	
	// ----------------------------------新版（获取支付签名）-----------------------------------
	private static final String paySignPath = "/uimall/getPaySign";

	public static String getPaySignUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + paySignPath : releaseHost + v1Prefix + paySignPath;
	}

	// ----------------------------------新版（获取订单列表）-----------------------------------
	private static final String orderListPath = "/uimall/getOrderList";

	public static String getOrderListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + orderListPath : releaseHost + v1Prefix + orderListPath;
	}

	// ----------------------------------3.0 获取信息条数-----------------------------------

	private static final String msgNumPath3 = "/3.0/uiforum/getMsgNum";
	
	/**
	 * The field name carries the version, but the getter name does not. The result is host +
	 * "/3.0/uiforum/getMsgNum", with no v1Prefix added.
	 */
	public static String getMsgNumUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + msgNumPath3 : releaseHost + msgNumPath3;
	}

	// ----------------------------------/**********MyBoB*********/-----------------------------------

	// ----------------------------------MyBoB（获取创建Bob的列表接口）-----------------------------------
	private static final String createdLookListPath = "/uiforum/getCreatedLookList";

	/**
	 * Resolves to host + "/1.0/uiforum/getCreatedLookList".
	 */
	public static String getCreatedLookListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createdLookListPath : releaseHost + v1Prefix + createdLookListPath;
	}

	// ----------------------------------/************************/-----------------------------------

	// ----------------------------------Author（作者个人中心FOLLOWER列表接口）-----------------------------------
	private static final String followerListPath = "/uiforum/getFollowerList";

	/**
	 * The follower, following, follow and unfollow getters share host + "/1.0/uiforum/". For
	 * example, this one ends in "getFollowerList".
	 */
	public static String getFollowerListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + followerListPath : releaseHost + v1Prefix + followerListPath;
	}

	// ----------------------------------Author（作者个人中心FOLLOWING列表接口）-----------------------------------
	private static final String followingListPath = "/uiforum/getFollowingList";

	public static String getFollowingListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + followingListPath : releaseHost + v1Prefix + followingListPath;
	}

	// ----------------------------------Author（作者个人中心FOLLOW处理接口）-----------------------------------
	private static final String followUserPath = "/uiforum/followUser";

	public static String getFollowUserUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + followUserPath : releaseHost + v1Prefix + followUserPath;
	}

	// ----------------------------------Author（作者个人中心UNFOLLOW处理接口）-----------------------------------
	private static final String unFollowUserPath = "/uiforum/unFollowUser";

	public static String getUnFollowUserUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + unFollowUserPath : releaseHost + v1Prefix + unFollowUserPath;
	}

	// ----------------------------------发现页BoB点赞 接口-----------------------------------
	private static final String likePath = "/uiforum/like";

	/**
	 * getLikeUrl and getUnlikeUrl differ only in "like" versus "unlike" after host +
	 * "/1.0/uiforum/".
	 */
	public static String getLikeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + likePath : releaseHost + v1Prefix + likePath;
	}

	// ----------------------------------发现页BoB取消点赞 接口-----------------------------------
	private static final String unlikePath = "/uiforum/unlike";

	public static String getUnlikeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + unlikePath : releaseHost + v1Prefix + unlikePath;
	}

	// ----------------------------------新版（积分商城Url）-----------------------------------
	private static final String scoreMallPath = "/m/uimall/scoremall";

	/**
	 * A page URL: debug mode uses mobileHost and no version prefix, giving host +
	 * "/m/uimall/scoremall".
	 */
	public static String getScoreMallUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + scoreMallPath : releaseHost + scoreMallPath;
	}

	// ----------------------------------新版（勋章Url）-----------------------------------
	private static final String userBadgeListPath = "/m/uiforum/getUserBadgeList";

	/**
	 * Also a page URL, resolving to host + "/m/uiforum/getUserBadgeList" and built the same way as
	 * getScoreMallUrl.
	 */
	public static String getUserBadgeListUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + userBadgeListPath : releaseHost + userBadgeListPath;
	}

	// ----------------------------------加入购物车接口-----------------------------------
	private static final String addCartPath = "/uimall/addCart";

	/**
	 * Resolves to host + "/1.0/uimall/addCart".
	 */
	public static String getAddCartUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addCartPath : releaseHost + v1Prefix + addCartPath;
	}
	
	// ----------------------------------获取上传TOKEN接口-----------------------------------
	private static final String uploadTokenPath = "/uipic/getUploadToken";

	/**
	 * Image and video upload tokens both come from the "/uipic" group. This one gives host +
	 * "/1.0/uipic/getUploadToken", and the video variant ends in "getVideoUploadToken".
	 */
	public static String getUploadTokenUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + uploadTokenPath : releaseHost + v1Prefix + uploadTokenPath;
	}
	
	// ----------------------------------获取视频上传TOKEN接口-----------------------------------
	private static final String videoUploadTokenPath = "/uipic/getVideoUploadToken";

	public static String getVideoUploadTokenUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + videoUploadTokenPath : releaseHost + v1Prefix + videoUploadTokenPath;
	}
	
	// ----------------------------------同步接口-----------------------------------
	private static final String syncPath = "/uicommon/sync";

	/**
	 * Resolves to host + "/1.0/uicommon/sync".
	 */
	public static String getSyncUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + syncPath : releaseHost + v1Prefix + syncPath;
	}
	
	// ------------------------------------弹出消息-----------------------------------
	private static final String popNoticePath = "/uiforum/getPopNotice";

	/**
	 * Resolves to host + "/1.0/uiforum/getPopNotice".
	 */
	public static String getPopNoticeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + popNoticePath : releaseHost + v1Prefix + popNoticePath;
	}
	
	// ------------------------------------领取组合优惠-----------------------------------
	private static final String receiveGroupPath = "/uimall/receiveGroup";

	/**
	 * receiveGroup, exchangeCoupon and exchangePromotion all resolve under host + "/1.0/uimall/".
	 */
	public static String getReceiveGroupUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + receiveGroupPath : releaseHost + v1Prefix + receiveGroupPath;
	}
	
	// ------------------------------------兑换优惠券-----------------------------------
	private static final String exchangeCouponPath = "/uimall/exchangeCoupon";

	public static String getExchangeCouponUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + exchangeCouponPath : releaseHost + v1Prefix + exchangeCouponPath;
	}
	
	// ----------------------------------新版（获取订单详情接口）-----------------------------------
	private static final String orderPath = "/uimall/getOrder";

	/**
	 * host + "/1.0/uimall/getOrder". getDeleteOrderUrl replaces only the last segment with
	 * "deleteOrder".
	 */
	public static String getOrderUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + orderPath : releaseHost + v1Prefix + orderPath;
	}
	
	// ----------------------------------新版（删除订单接口）-----------------------------------
	private static final String deleteOrderPath = "/uimall/deleteOrder";

	public static String getDeleteOrderUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteOrderPath : releaseHost + v1Prefix + deleteOrderPath;
	}

	// ------------------------------------兑换促销组合优惠-----------------------------------
	private static final String exchangePromotionPath = "/uimall/exchangePromotion";

	public static String getExchangePromotionUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + exchangePromotionPath : releaseHost + v1Prefix + exchangePromotionPath;
	}
	
	// ----------------------------------Search（颜色接口）-----------------------------------
	private static final String colorListPath = "/uimall/getColorList";

	/**
	 * Resolves to host + "/1.0/uimall/getColorList".
	 */
	public static String getColorListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + colorListPath : releaseHost + v1Prefix + colorListPath;
	}
	
	// ----------------------------------Search（类目接口）-----------------------------------
	private static final String categoryListPath = "/uimall/getCategoryList";

	/**
	 * Reads releaseV3Prefix in both branches. Since it equals "/3.0", debug and release both
	 * append "/3.0/uimall/getCategoryList" to their own host.
	 */
	public static String getCategoryListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + releaseV3Prefix + categoryListPath : releaseHost + releaseV3Prefix + categoryListPath;
	}
	
	// ----------------------------------Search（品牌联想接口）-----------------------------------
	private static final String brandSuggestPath = "/uimall/getBrandSuggest";

	/**
	 * Resolves to host + "/1.0/uimall/getBrandSuggest".
	 */
	public static String getBrandSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + brandSuggestPath : releaseHost + v1Prefix + brandSuggestPath;
	}
	
	/**---------------------------------------我的宝贝模块-------------------------------------------**/
	
	// ----------------------------------我的宝贝（列表接口）-----------------------------------
	private static final String myItemListPath = "/uimall/getMyItemList";

	/**
	 * The four item lists (mine, bought, created, stored) share host + "/1.0/uimall/". This one
	 * ends in "getMyItemList".
	 */
	public static String getMyItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + myItemListPath : releaseHost + v1Prefix + myItemListPath;
	}
	// ----------------------------------已购的（列表接口）-----------------------------------
	private static final String boughtItemListPath = "/uimall/getBoughtItemList";

	public static String getBoughtItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + boughtItemListPath : releaseHost + v1Prefix + boughtItemListPath;
	}
	// ----------------------------------已创建的（列表接口）-----------------------------------
	private static final String createdItemListPath = "/uimall/getCreatedItemList";

	public static String getCreatedItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createdItemListPath : releaseHost + v1Prefix + createdItemListPath;
	}
	// ----------------------------------心有所属（列表接口）-----------------------------------
	private static final String storedItemListPath = "/uimall/getStoredItemList";

	public static String getStoredItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + storedItemListPath : releaseHost + v1Prefix + storedItemListPath;
	}
	
	/**---------------------------------------我的宝贝END-------------------------------------------**/

	// ----------------------------------购物车商品列表接口-----------------------------------
	private static final String cartItemListPath = "/uimall/getCartItemList";

	/**
	 * Resolves to host + "/1.0/uimall/getCartItemList". This is a separate endpoint from the
	 * "/uimall/cart" URL given by getCartUrl.
	 */
	public static String getCartItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + cartItemListPath : releaseHost + v1Prefix + cartItemListPath;
	}
	
	/**---------------------------------------创建对应宝贝-------------------------------------------**/
	
	// ----------------------------------创建宝贝接口-----------------------------------
	private static final String createUserItemPath = "/uimall/createUserItem";

	/**
	 * Creating, updating and deleting a user item all resolve under host + "/1.0/uimall/". This
	 * one ends in "createUserItem".
	 */
	public static String getCreateUserItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createUserItemPath : releaseHost + v1Prefix + createUserItemPath;
	}
	// ----------------------------------编辑宝贝接口-----------------------------------
	private static final String updateUserItemPath = "/uimall/updateUserItem";

	public static String getUpdateUserItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateUserItemPath : releaseHost + v1Prefix + updateUserItemPath;
	}
	// ----------------------------------删除宝贝接口-----------------------------------
	private static final String deleteUserItemPath = "/uimall/deleteUserItem";

	public static String getDeleteUserItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteUserItemPath : releaseHost + v1Prefix + deleteUserItemPath;
	}

	// ----------------------------------获取产品--------------------------------
	private static final String userItemPath = "/uimall/getUserItem";
	/**
	 * Resolves to host + "/1.0/uimall/getUserItem".
	 */
	public static String getUserItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userItemPath : releaseHost + v1Prefix + userItemPath;
	}

	// ----------------------------------获取产品--------------------------------
	private static final String sellItemPath = "/uimall/getSellItem";
	/**
	 * One of the few getters that reads v3Prefix. It gives host + "/3.0/uimall/getSellItem",
	 * whereas getUserItemUrl above uses "/1.0".
	 */
	public static String getSellItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v3Prefix + sellItemPath : releaseHost + v3Prefix + sellItemPath;
	}

	/**---------------------------------------创建对应宝贝END-------------------------------------------**/
	
	/**---------------------------------------创建WOB单品集-------------------------------------------**/


	private static final String devApiUrl = "http://apidev.shopapp.example";
	
	private static final String itemRecommendPath = "/uiforum/getItemRecommend";

	/**
	 * Resolves to host + "/1.0/uiforum/getItemRecommend".
	 */
	public static String getItemRecommendUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + itemRecommendPath : releaseHost + v1Prefix + itemRecommendPath;
	}

	
	// ----------------------------------编辑Box拼搭（保存接口）-----------------------------------
	private static final String editItemBoxPath = "/uiforum/editItemBox";

	/**
	 * The edit, update and release item-box getters share host + "/1.0/uiforum/" and differ in the
	 * final segment, for example "editItemBox" here.
	 */
	public static String getEditItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + editItemBoxPath : releaseHost + v1Prefix + editItemBoxPath;
	}
	
	// ----------------------------------修改Box拼搭（修改接口）-----------------------------------
	private static final String updateItemBoxPath = "/uiforum/updateItemBox";
	
	public static String getUpdateItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateItemBoxPath : releaseHost + v1Prefix + updateItemBoxPath;
	}
	
	// ----------------------------------发布box接口-----------------------------------
	private static final String releaseItemBoxPath = "/uiforum/releaseItemBox";
	
	public static String getReleaseItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + releaseItemBoxPath : releaseHost + v1Prefix + releaseItemBoxPath;
	}	

	// ----------------------------------IM消息接口-----------------------------------
	private static final String imMessagePath = "/uimall/getIMMessage";
	
	/**
	 * The IM message and IM order list getters sit under "/uimall", so they resolve to host +
	 * "/1.0/uimall/getIMMessage" and "…/getIMOrderList".
	 */
	public static String getImMessageUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + imMessagePath: releaseHost + v1Prefix + imMessagePath;
	}

	private static final String imOrderListPath = "/uimall/getIMOrderList";
	
	public static String getImOrderListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + imOrderListPath: releaseHost + v1Prefix + imOrderListPath;
	}

	private static final String homepageFeedPath = "/uimall/getHomepageFeed";
	
	/**
	 * The API form of a home feed, host + "/1.0/uimall/getHomepageFeed". It is distinct from the
	 * "/m/uimall/homePage" page returned by getMobileHomePageUrl.
	 */
	public static String getHomepageFeedUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + homepageFeedPath: releaseHost + v1Prefix + homepageFeedPath;
	}

	private static final String hideUserItemPath = "/uimall/hideUserItem";
	
	/**
	 * Resolves to host + "/1.0/uimall/hideUserItem".
	 */
	public static String getHideUserItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + hideUserItemPath: releaseHost + v1Prefix + hideUserItemPath;
	}

	private static final String disableCouponListPath = "/uimall/getDisableCouponList";

	public static String getDisableCouponListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + disableCouponListPath : releaseHost + v1Prefix + disableCouponListPath;
	}
	
	// ----------------------------------发现搜索列表（筛选接口）-----------------------------------
	private static final String retrievalSuggestPath = "/uimall/getRetrievalSuggest";
	
	/**
	 * The two search endpoints resolve to host + "/1.0/uimall/getRetrievalSuggest" and, for
	 * getEnterSearchUrl, "…/entersearch" in lower case as written.
	 */
	public static String getRetrievalSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + retrievalSuggestPath : releaseHost + v1Prefix + retrievalSuggestPath;
	}
	
	// ----------------------------------发现搜索列表（搜索接口）-----------------------------------
	private static final String enterSearchPath = "/uimall/entersearch";
	
	public static String getEnterSearchUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + enterSearchPath : releaseHost + v1Prefix + enterSearchPath;
	}
	
	
	/**---------------------------------------我的品牌-------------------------------------------**/
	
	// ----------------------------------我的关注品牌（列表接口）-----------------------------------
	private static final String myFollowBrandPath = "/uimall/myFollowBrand";
	
	/**
	 * The brand getters (followed list, news, browse switch, sort) all sit under host +
	 * "/1.0/uimall/". This one ends in "myFollowBrand".
	 */
	public static String getMyFollowBrandUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + myFollowBrandPath : releaseHost + v1Prefix + myFollowBrandPath;
	}
	
	// ----------------------------------品牌信息获取（品牌信息获取接口）-----------------------------------
	private static final String brandNewsPath = "/uimall/brandNews";
	
	public static String getBrandNewsUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + brandNewsPath : releaseHost + v1Prefix + brandNewsPath;
	}

	// ----------------------------------我的关注品牌开关接口（开关接口）-----------------------------------
	private static final String saveMoreBrowseBrandPath = "/uimall/saveMoreBrowseBrand";
	
	public static String getSaveMoreBrowseBrandUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + saveMoreBrowseBrandPath : releaseHost + v1Prefix + saveMoreBrowseBrandPath;
	}
	
	// ----------------------------------删除评论接口-----------------------------------
		private static final String deleteCommentPath = "/uiforum/deleteComment";
	/**
	 * The general comment delete, host + "/1.0/uiforum/deleteComment". It is separate from
	 * getDeleteLookCommentUrl, which ends in "deleteLookComment".
	 */
	public static String getDeleteCommentUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteCommentPath : releaseHost + v1Prefix + deleteCommentPath;
	}
	
	/**---------------------------------------我的品牌END-------------------------------------------**/
	
	// ----------------------------------卸载-----------------------------------
	private static final String useruninstallPath = "/m/uiforum/useruninstall";
	
	/**
	 * A page URL under "/m/uiforum": debug mode uses mobileHost, and release mode gives
	 * releaseHost + "/m/uiforum/useruninstall".
	 */
	public static String getUninstallUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + useruninstallPath : releaseHost + useruninstallPath;
	}
	
	// ----------------------------------语音-----------------------------------
	private static final String sendLoginVoiceCodePath = "/uicommon/sendLoginVoiceCode";
	
	/**
	 * Resolves to host + "/1.0/uicommon/sendLoginVoiceCode", next to the text-code endpoint in the
	 * same "/uicommon" group.
	 */
	public static String getSendLoginVoiceCodeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + sendLoginVoiceCodePath : releaseHost + v1Prefix + sendLoginVoiceCodePath;
	}
	
	// ----------------------------------关注品牌排序接口-----------------------------------
	private static final String sortMyFollowBrandPath = "/uimall/sortMyFollowBrand";

	/**
	 * Resolves to host + "/1.0/uimall/sortMyFollowBrand".
	 */
	public static String getSortMyFollowBrandUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + sortMyFollowBrandPath : releaseHost + v1Prefix + sortMyFollowBrandPath;
	}
	
	private static final String editClothesUserSuggestPath = "/uiforum/editClothesUserSuggest";

	/**
	 * The clothes and shoes edit endpoints and the release endpoint below share host +
	 * "/1.0/uiforum/". This one ends in "editClothesUserSuggest".
	 */
	public static String getEditClothesUserSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + editClothesUserSuggestPath : releaseHost + v1Prefix + editClothesUserSuggestPath;
	}
	
	//编辑对应的鞋子单品
	private static final String editShoesUserSuggestPath = "/uiforum/editShoesUserSuggest";

	public static String getEditShoesUserSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + editShoesUserSuggestPath : releaseHost + v1Prefix + editShoesUserSuggestPath;
	}
	
	//发布人式照片	
	private static final String releaseUserSuggestPath = "/uiforum/releaseUserSuggest";

	public static String getReleaseUserSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + releaseUserSuggestPath : releaseHost + v1Prefix + releaseUserSuggestPath;
	}
	
	//编辑获取单品
	private static final String itemUserSuggestMobilePath = "/m/uiforum/getItemUserSuggest";

	/**
	 * Despite sharing the "UserSuggest" naming, this is a page URL: mobileHost in debug mode, with
	 * "/m" in the path and no version prefix.
	 */
	public static String getItemUserSuggestMobileUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + itemUserSuggestMobilePath : releaseHost + itemUserSuggestMobilePath;
	}

	// 公告详情接口
	private static final String announcementPath = "/m/uicommon/announcement";

	/**
	 * Page URL under "/m/uicommon", giving host + "/m/uicommon/announcement".
	 */
	public static String getAnnouncementUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + announcementPath : releaseHost + announcementPath;
	}
	
	// 话题列表接口
	private static final String topicListPath = "/uiforum/getTopicList";
	
	/**
	 * Resolves to host + "/1.0/uiforum/getTopicList".
	 */
	public static String getTopicListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + topicListPath : releaseHost + v1Prefix + topicListPath;
	}
	
	//发现analyse
	private static final String editMultiLookItemPath = "/uiforum/editMultiLookItem";

	/**
	 * Resolves to host + "/1.0/uiforum/editMultiLookItem".
	 */
	public static String getEditMultiLookItemUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + editMultiLookItemPath : releaseHost + v1Prefix + editMultiLookItemPath;
	}
	
	/**
	 * Ends with "multiLookId=", so the getter returns an incomplete URL that expects an id to be
	 * appended.
	 */
	private static final String multiLookPrefix = "/m/uiforum/getMultiLook?multiLookId=";
	
	/**
	 * The caller appends the id. For example, appending "42" gives host +
	 * "/m/uiforum/getMultiLook?multiLookId=42". Nothing here encodes or checks the appended text.
	 */
	public static String getMultiLookUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + multiLookPrefix : releaseHost + multiLookPrefix;
	}
	
	private static final String coursePrefix = "/m/uiforum/getCourse?courseId=";

	/**
	 * Same prefix pattern: appending "7" yields host + "/m/uiforum/getCourse?courseId=7".
	 */
	public static String getCourseUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + coursePrefix : releaseHost + coursePrefix;
	}
	
	
	private static final String reviewLookPrefix = "/m/uiforum/getReviewLook?reviewLookId=";

	/**
	 * Same prefix pattern, ending in "?reviewLookId=" for the caller to complete.
	 */
	public static String getReviewLookUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + reviewLookPrefix : releaseHost + reviewLookPrefix;
	}
	
	private static final String videoLookPrefix = "/m/uiforum/getVideoLook?videoLookId=";

	/**
	 * Same prefix pattern, ending in "?videoLookId=" for the caller to complete.
	 */
	public static String getVideoLookUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + videoLookPrefix : releaseHost + videoLookPrefix;
	}
	
	private static final String tagPrefix = "/m/uiforum/tag?tag=";

	/**
	 * The tag text is appended raw after "?tag=". A tag with spaces, "&" or non-ASCII characters
	 * must be URL-encoded by the caller, because this getter only concatenates.
	 */
	public static String getTagMobileUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + tagPrefix : releaseHost + tagPrefix;
	}
	
	private static final String createFlagPath = "/uiforum/createFlag";
	
	/**
	 * Resolves to host + "/1.0/uiforum/createFlag". The other flag getters below (list, delete,
	 * target time, finish) share the same base.
	 */
	public static String getCreateFlagUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createFlagPath : releaseHost + v1Prefix + createFlagPath;
	}
	
	private static final String activityPrefix = "/m/uiforum/activity?id=";
	
	/**
	 * The open-ended form of getActivity10Url. Appending "10" reproduces the same string that
	 * getActivity10Url returns.
	 */
	public static String getActivityUrl() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + activityPrefix : releaseHost + activityPrefix;
	}

	private static final String myFlagListPath = "/uiforum/getMyFlagList";

	/**
	 * Resolves to host + "/1.0/uiforum/getMyFlagList".
	 */
	public static String getMyFlagListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + myFlagListPath : releaseHost + v1Prefix + myFlagListPath;
	}

	private static final String deleteFlagPath = "/uiforum/deleteFlag";

	public static String getDeleteFlagUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteFlagPath : releaseHost + v1Prefix + deleteFlagPath;
	}

	private static final String updateTargetTimePath = "/uiforum/updateTargetTime";

	/**
	 * Resolves to host + "/1.0/uiforum/updateTargetTime".
	 */
	public static String getUpdateTargetTimeUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + updateTargetTimePath : releaseHost + v1Prefix + updateTargetTimePath;
	}
	
	private static final String finishFlagPath = "/uiforum/finishFlag";

	public static String getFinishFlagUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + finishFlagPath : releaseHost + v1Prefix + finishFlagPath;
	}
	
	private static final String releaseListPath = "/uiforum/getReleaseList";

	/**
	 * Resolves to host + "/1.0/uiforum/getReleaseList".
	 */
	public static String getReleaseListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + releaseListPath : releaseHost + v1Prefix + releaseListPath;
	}	
	
	
	private static final String createdItemBoxListPath = "/uiforum/getCreatedItemBoxList";

	/**
	 * Resolves to host + "/1.0/uiforum/getCreatedItemBoxList".
	 */
	public static String getCreatedItemBoxListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createdItemBoxListPath : releaseHost + v1Prefix + createdItemBoxListPath;
	}
	
	
	private static final String relatedItemListPath = "/uimall/getRelatedItemList";
	
	/**
	 * Resolves to host + "/1.0/uimall/getRelatedItemList".
	 */
	public static String getRelatedItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + relatedItemListPath : releaseHost + v1Prefix + relatedItemListPath;
	}
	
	private static final String activity338Path = "/m/uiforum/activity?id=338";
	
	/**
	 * Debug mode reads apiHost for this page, while the other activity getters read mobileHost.
	 * Both fields start equal and setBaseUrl assigns them together, so the result matches.
	 */
	public static String getActivity338Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + activity338Path : releaseHost + activity338Path;
	}
	
	private static final String itemBoxPath = "/uiforum/getItemBox";

	/**
	 * getItemBoxUrl and getDeleteItemBoxUrl share host + "/1.0/uiforum/" and end in "getItemBox"
	 * and "deleteItemBox" respectively.
	 */
	public static String getItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + itemBoxPath : releaseHost + v1Prefix + itemBoxPath;
	}
	
	private static final String deleteItemBoxPath = "/uiforum/deleteItemBox";

	public static String getDeleteItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteItemBoxPath : releaseHost + v1Prefix + deleteItemBoxPath;
	}
	
	private static final String userItemSuggestPath = "/uiforum/getUserItemSuggest";

	/**
	 * Resolves to host + "/1.0/uiforum/getUserItemSuggest". getCreateUserItemRecommendUrl follows
	 * on the same base.
	 */
	public static String getUserItemSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userItemSuggestPath : releaseHost + v1Prefix + userItemSuggestPath;
	}
	
	private static final String createUserItemRecommendPath = "/uiforum/createUserItemRecommend";

	public static String getCreateUserItemRecommendUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createUserItemRecommendPath : releaseHost + v1Prefix + createUserItemRecommendPath;
	}
	
	
	private static final String userCenter3Path = "/3.0/uiforum/userCenter";
	
	/**
	 * The "/3.0" counterpart of getUserCenterUrl, giving host + "/3.0/uiforum/userCenter" with no
	 * v1Prefix added.
	 */
	public static String getUserCenter3Url() {
		return DeviceInfo.isDebugEnabled() ? apiHost + userCenter3Path : releaseHost + userCenter3Path;
	}
	
	private static final String createdItemRecommendListPath = "/uiforum/getCreatedItemRecommendList";
		
	/**
	 * Resolves to host + "/1.0/uiforum/getCreatedItemRecommendList".
	 */
	public static String getCreatedItemRecommendListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createdItemRecommendListPath : releaseHost + v1Prefix + createdItemRecommendListPath;
	}
	
	private static final String tagPath = "/uiforum/tag";
	
	/**
	 * An API call, host + "/1.0/uiforum/tag". It is separate from the "/m/uiforum/tag?tag=" page
	 * returned by getTagMobileUrl.
	 */
	public static String getTagUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + tagPath : releaseHost + v1Prefix + tagPath;
	}
	
	private static final String createMultiLookPath = "/uiforum/createMultiLook";
	
	/**
	 * Creating a multi-look and releasing a course or a video look all resolve under host +
	 * "/1.0/uiforum/". This one ends in "createMultiLook".
	 */
	public static String getCreateMultiLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createMultiLookPath : releaseHost + v1Prefix + createMultiLookPath;
	}
	
	private static final String releaseCoursePath = "/uiforum/releaseCourse";
	
	public static String getReleaseCourseUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + releaseCoursePath : releaseHost + v1Prefix + releaseCoursePath;
	}
	
	
	private static final String releaseVideoLookPath = "/uiforum/releaseVideoLook";
	
	public static String getReleaseVideoLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + releaseVideoLookPath : releaseHost + v1Prefix + releaseVideoLookPath;
	}
	
	private static final String deleteCoursePath = "/uiforum/deleteCourse";
	
	/**
	 * The delete getters for course, video look, multi-look and review look differ only in the
	 * last segment after host + "/1.0/uiforum/".
	 */
	public static String getDeleteCourseUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteCoursePath : releaseHost + v1Prefix + deleteCoursePath;
	}
	
	private static final String deleteVideoLookPath = "/uiforum/deleteVideoLook";
	
	public static String getDeleteVideoLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteVideoLookPath : releaseHost + v1Prefix + deleteVideoLookPath;
	}
	
	
	private static final String deleteMultiLookPath = "/uiforum/deleteMultiLook";
	
	public static String getDeleteMultiLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteMultiLookPath : releaseHost + v1Prefix + deleteMultiLookPath;
	}
	
	private static final String deleteReviewLookPath = "/uiforum/deleteReviewLook";
	
	public static String getDeleteReviewLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteReviewLookPath : releaseHost + v1Prefix + deleteReviewLookPath;
	}
	
	private static final String deleteFollowFlagPath = "/uiforum/deleteFollowFlag";
	
	/**
	 * Resolves to host + "/1.0/uiforum/deleteFollowFlag".
	 */
	public static String getDeleteFollowFlagUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteFollowFlagPath : releaseHost + v1Prefix + deleteFollowFlagPath;
	}
	
	private static final String createReviewLookPath = "/uiforum/createReviewLook";
	
	/**
	 * Resolves to host + "/1.0/uiforum/createReviewLook".
	 */
	public static String getCreateReviewLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createReviewLookPath : releaseHost + v1Prefix + createReviewLookPath;
	}
	
	private static final String activity1998Path = "/m/uiforum/activity?id=1998";
	
	/**
	 * Like getActivity10Url, the id 1998 is fixed in the path. Debug mode reads mobileHost here.
	 */
	public static String getActivity1998Url() {
		return DeviceInfo.isDebugEnabled() ? mobileHost + activity1998Path : releaseHost + activity1998Path;
	}
	
	// ----------------------------------/**********商品列表宝贝创建单品*********/-----------------------------------

	//低版本替换
	private static final String prevItemFeedListPath = "/2.4/uimall/getPrevItemFeedList";

	/**
	 * The version "/2.4" is embedded, so the result is host + "/2.4/uimall/getPrevItemFeedList"
	 * with no v1Prefix.
	 */
	public static String getPrevItemFeedListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + prevItemFeedListPath : releaseHost + prevItemFeedListPath;
	}
	
	//低版本替换
	private static final String prevItemRecommendListPath = "/2.4/uimall/getPrevItemRecommendList";

	/**
	 * Also embeds "/2.4", giving host + "/2.4/uimall/getPrevItemRecommendList".
	 */
	public static String getPrevItemRecommendListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + prevItemRecommendListPath : releaseHost + prevItemRecommendListPath;
	}

	//低版本替换
	private static final String prevItemBoxListPath = "/uimall/getPrevItemBoxList";
	
	/**
	 * Although it is grouped with the two "/2.4" getters above, this one adds v1Prefix, giving
	 * host + "/1.0/uimall/getPrevItemBoxList".
	 */
	public static String getPrevItemBoxListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + prevItemBoxListPath : releaseHost + v1Prefix + prevItemBoxListPath;
	}

	// 我的个人中心
	private static final String myUserCenterPath = "/2.0/uiforum/myUserCenter";

	/**
	 * Embeds "/2.0", the only getter here on that version, giving host +
	 * "/2.0/uiforum/myUserCenter".
	 */
	public static String getMyUserCenterUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + myUserCenterPath : releaseHost + myUserCenterPath;
	}

	// 关注消息列表
	private static final String followMsgListPath = "/uiforum/getFollowMsgList";

	/**
	 * Follow messages and user messages both resolve under host + "/1.0/uiforum/". This one ends
	 * in "getFollowMsgList".
	 */
	public static String getFollowMsgListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + followMsgListPath : releaseHost + v1Prefix + followMsgListPath;
	}

	// 用户消息列表（点赞、评论）
	private static final String userMsgListPath = "/uiforum/getUserMsgList";

	public static String getUserMsgListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + userMsgListPath : releaseHost + v1Prefix + userMsgListPath;
	}

	// 添加评论
	private static final String addCommentPath = "/uiforum/addComment";

	/**
	 * Resolves to host + "/1.0/uiforum/addComment". Deletion goes through getDeleteCommentUrl.
	 */
	public static String getAddCommentUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addCommentPath : releaseHost + v1Prefix + addCommentPath;
	}

	// 搜索用户
	private static final String searchUserPath = "/uiforum/searchUser";

	/**
	 * Resolves to host + "/1.0/uiforum/searchUser".
	 */
	public static String getSearchUserUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + searchUserPath : releaseHost + v1Prefix + searchUserPath;
	}

	private static final String recommendGuidePath = "/uiforum/recommendGuide";

	/**
	 * The two guide getters share host + "/1.0/uiforum/" and end in "recommendGuide" and
	 * "boxGuide".
	 */
	public static String getRecommendGuideUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + recommendGuidePath : releaseHost + v1Prefix + recommendGuidePath;
	}

	private static final String boxGuidePath = "/uiforum/boxGuide";

	public static String getBoxGuideUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + boxGuidePath : releaseHost + v1Prefix + boxGuidePath;
	}

	//宝贝
	private static final String createItemBoxPath = "/uiforum/createItemBox";

	/**
	 * The create, suggest, add and list item-box getters share host + "/1.0/uiforum/". This one
	 * ends in "createItemBox".
	 */
	public static String getCreateItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createItemBoxPath : releaseHost + v1Prefix + createItemBoxPath;
	}

	private static final String itemBoxSuggestPath = "/uiforum/getItemBoxSuggest";

	public static String getItemBoxSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + itemBoxSuggestPath : releaseHost + v1Prefix + itemBoxSuggestPath;
	}

	//宝贝
	private static final String addItemBoxPath = "/uiforum/addItemBox";
	/**
	 * Resolves to host + "/1.0/uiforum/addItemBox", distinct from createItemBox above.
	 */
	public static String getAddItemBoxUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + addItemBoxPath : releaseHost + v1Prefix + addItemBoxPath;
	}

	//宝贝
	private static final String itemBoxListPath = "/uiforum/getItemBoxList";

	public static String getItemBoxListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + itemBoxListPath : releaseHost + v1Prefix + itemBoxListPath;
	}
	
	private static final String cancelItemRecommendPath = "/uiforum/cancelItemRecommend";

	/**
	 * Cancel, create and edit item recommend differ only in the verb after host + "/1.0/uiforum/".
	 */
	public static String getCancelItemRecommendUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + cancelItemRecommendPath : releaseHost + v1Prefix + cancelItemRecommendPath;
	}
	
	
	private static final String createItemRecommendPath = "/uiforum/createItemRecommend";

	public static String getCreateItemRecommendUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createItemRecommendPath : releaseHost + v1Prefix + createItemRecommendPath;
	}
	
	private static final String editItemRecommendPath = "/uiforum/editItemRecommend";

	public static String getEditItemRecommendUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + editItemRecommendPath : releaseHost + v1Prefix + editItemRecommendPath;
	}

	private static final String createLookPath = "/uiforum/createLook";

	/**
	 * getCreateLookUrl and getDeleteLookUrl resolve to host + "/1.0/uiforum/createLook" and
	 * "…/deleteLook".
	 */
	public static String getCreateLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + createLookPath : releaseHost + v1Prefix + createLookPath;
	}

	private static final String deleteLookPath = "/uiforum/deleteLook";

	public static String getDeleteLookUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + deleteLookPath : releaseHost + v1Prefix + deleteLookPath;
	}
	
	
	private static final String recommendListPath = "/uiforum/getRecommendList";

	/**
	 * Resolves to host + "/1.0/uiforum/getRecommendList".
	 */
	public static String getRecommendListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + recommendListPath : releaseHost + v1Prefix + recommendListPath;
	}
	
	private static final String tagSuggestPath = "/uiforum/getTagSuggest";

	/**
	 * Resolves to host + "/1.0/uiforum/getTagSuggest".
	 */
	public static String getTagSuggestUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + tagSuggestPath : releaseHost + v1Prefix + tagSuggestPath;
	}
	
	
	private static final String categoryItemListPath = "/uimall/getCategoryItemList";

	/**
	 * Category item list and category selector both sit under host + "/1.0/uimall/". This one ends
	 * in "getCategoryItemList".
	 */
	public static String getCategoryItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + categoryItemListPath : releaseHost + v1Prefix + categoryItemListPath;
	}
	
	private static final String categoryItemSelectorPath = "/uimall/getCategoryItemSelector";

	public static String getCategoryItemSelectorUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + categoryItemSelectorPath : releaseHost + v1Prefix + categoryItemSelectorPath;
	}
	
	private static final String tagItemSelectorPath = "/uimall/getTagItemSelector";

	/**
	 * The tag item selector and tag item list mirror the category pair above, under host +
	 * "/1.0/uimall/".
	 */
	public static String getTagItemSelectorUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + tagItemSelectorPath : releaseHost + v1Prefix + tagItemSelectorPath;
	}
	
	
	private static final String tagItemListPath = "/uimall/getTagItemList";

	public static String getTagItemListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + tagItemListPath : releaseHost + v1Prefix + tagItemListPath;
	}
	
	private static final String tagLookListPath = "/uiforum/getTagLookList";
	
	/**
	 * Unlike the tag item endpoints above, which sit under "/uimall", the tag look list is under
	 * "/uiforum", giving host + "/1.0/uiforum/getTagLookList".
	 */
	public static String getTagLookListUrl() {
		return DeviceInfo.isDebugEnabled() ? apiHost + v1Prefix + tagLookListPath : releaseHost + v1Prefix + tagLookListPath;
	}
}
