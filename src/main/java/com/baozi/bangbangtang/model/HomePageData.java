/*
 * Gathers what one home page load carries: several banner lists, counts for followed brand tags, a
 * discount banner, followed brands, and three paged lists. It also holds two parallel live
 * sections for items and group items, a countdown, share info, a background colour and the current
 * time. Each paged list (feedList, itemBoxList, itemRecommendList) sits right before its own
 * boolean end flag. The fields ending in 2 repeat the live section layout a second time, with
 * their own counts, float intervals, titles and lists. No logic is present, and every field is
 * public and mutable.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;

import java.util.List;

/**
 * Unlike many models here it does not implement Serializable, and currentTime is an int, so it is
 * limited to the int range of about 2.1 billion.
 */
public class HomePageData {
    /**
     * sky banner列表
     */
    public List<Pic> skyVerBannerList;

    /**
     * 顶部banner列表
     */
    public List<Pic> verBannerListTop;

    /**
     * center banner
     */
    public List<Pic> midVerBannerList;

    /**
     * Double banner
     */
    public List<Tp2> doubleBannerList;

    /**
     * 品牌关注动态tag数字
     */
    public int followBrandNewItemNum;

    /**
     * 品牌资讯tag 数字
     */
    public int brandNewsNum;

    /**
     * 品牌优惠信息tag 数字
     */
    public int followBrandDiscountNum;

    /**
     * 折扣信息
     */
    public Tp312c discountBanner;

    /**
     * 品牌关注列表
     */
    public List<Brand> followBrandList;

    /**
     * 关注Feed列表
     */
    public List<FeedItem> feedList;

    /**
     * End flag for feedList; it defaults to false when unset.
     */
    public boolean isFeedEnd;

    /**
     * 品牌推荐商品banner
     */
    public List<Pic> bannerList;

    /**
     * 装备搭配列表
     */
    public List<FeedItem> itemBoxList;

    /**
     * End flag for itemBoxList, also false by default.
     */
    public boolean isItemBoxEnd;

    /**
     * 单品推荐提示内容
     */
    public String userItemRecommendSuggestion;

    /**
     * 单品推荐系统操作说明wap
     */
    public String userItemDescUrl;

    /**
     * 是否禁止好友推荐片段
     */
    public boolean disableUserItemRecommend;

    /**
     * 单品推荐列表
     */
    public List<FeedItem> itemRecommendList;

    /**
     * End flag for itemRecommendList, paired with that list in the same way as the two flags
     * above.
     */
    public boolean isItemRecommendEnd;

    /**
     * 直播tab显示单品数量
     */
    public int liveItemPerNum;

    /**
     * 直播tab显示单品单品间隔
     */
    public float liveItemInterval;

    /**
     * 直播banner列表
     */
    public List<Pic> verBannerList;

    /**
     * 直播商品列表标题banner
     */
    public Pic liveItemTitle;

    /**
     * 直播商品列表
     */
    public List<Item> liveItemList;

    /**
     * 直播组合装显示数量
     */
    public int liveGroupItemPerNum;

    /**
     * 直播组合装间隔
     */
    public float liveGroupItemInterval;

    /**
     * 品牌banner列表
     */
    public List<Tp1c> brandBannerList;

    /**
     * 直播组合装商品标题banner
     */
    public Pic liveGroupItemTitle;

    /**
     * 直播组合装商品列表
     */
    public List<GroupItemDetail> liveGroupItemList;

    /**
     * 直播tab显示单品数量2
     */
    public int liveItemPerNum2;

    /**
     * 直播tab显示单品单品间隔2
     */
    public float liveItemInterval2;

    /**
     * 品牌banner标题
     */
    public Pic brandBannerTitle;

    /**
     * 直播商品列表标题banner2
     */
    public Pic liveItemTitle2;

    /**
     * 直播商品列表2
     */
    public List<Item> liveItemList2;

    /**
     * 直播组合装显示数量2
     */
    public int liveGroupItemPerNum2;

    /**
     * 直播组合装间隔2
     */
    public float liveGroupItemInterval2;

    /**
     * 直播组合装商品标题banner2
     */
    public Pic liveGroupItemTitle2;

    /**
     * 直播组合装商品列表2
     */
    public List<GroupItemDetail> liveGroupItemList2;

    /**
     * 活动倒计时
     */
    public Countdown countDown;

    /**
     * 分享信息
     */
    public SharePic sharePic;

    /**
     * 颜色背景
     */
    public String backColor;

    /**
     * 当前时间
     */
    public int currentTime;
}
