/*
 * Home page payload: several kinds of banner lists, a FeedItem list, a review activity URL, two
 * flags and an Extra; each list is a separate field and may be null.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Extra;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;
import java.util.List;

public class GetNewHomePageData implements Serializable{
    /**
     * Primitive boolean, so it reads false unless set.
     */
    public boolean isEnd;
    //用户未审核的点评日常信息
    public Tp312c userTopBanner;

    //首页顶部轮播图信息
    public List<Pic> bannerList;

    //Feed图标和动态banner信息
    public List<Pic> feedBannerList;
    //活动页跳转链接
    public String reviewLookActivityUrl;
    //Feed动态信息
    public List<FeedItem> feedList;

    //分类页banner
    public List<Tp1c> categoryBannerList;

    //日常活动banner
    public List<Pic> activityBannerList;

    /**
     * Also a primitive boolean, false by default.
     */
    public boolean disableReviewLook;

    public Extra extra;
}
