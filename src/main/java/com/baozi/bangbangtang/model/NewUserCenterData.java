/*
 * Gathers what the user's own centre shows: the visited user's details, several web URLs, and
 * badges with an end flag. It also holds six message counts, coupon and order suggestion strings,
 * a driver switch with its links, and a banner list. Each count is an int defaulting to 0, and
 * each URL is a string defaulting to null. The message counts repeat the kinds in MsgNum apart
 * from the mall home count, but the two classes are not linked in code.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.UserDetail;

import java.io.Serializable;
import java.util.List;

public class NewUserCenterData implements Serializable {
    /**
     * 用户信息
     */
    public UserDetail visitUser;

    /**
     * 用户点评的wap
     */
    public String masterReviewLookUrl;

    /**
     * 达人推荐
     */
    public String masterRecommendUrl;

    /**
     * 用户徽章
     */
    public List<Badge> badgeList;

    /**
     * 收到评论的消息数量
     */
    public int commentMsgNum;

    /**
     * 赞我的消息数量
     */
    public int likeMsgNum;

    /**
     * 关注我的消息数量
     */
    public int followMsgNum;

    /**
     * 单品状态的消息数量
     */
    public int orderMsgNum;

    /**
     * 系统通知的消息数量
     */
    public int noticeMsgNum;

    /**
     * 优惠券的消息数量
     */
    public int couponMsgNum;

    /**
     * 优惠券url
     */
    public String couponSuggest;

    /**
     * 开通司机入口开关
     */
    public boolean driverEnable;

    /**
     * 开通司机链接
     */
    public String driverUrl;

    /**
     * 司机活动url
     */
    public String driverActivity;

    /**
     * isBadgeListEnd
     */
    public boolean isBadgeListEnd;

    /**
     * 我的订单
     */
    public String orderSuggest;

    /**
     * bonbonTown
     */
    public String bonbonTownUrl;

    /**
     * scoreMall
     */
    public String scoreMallUrl;

    /**
     * ask
     */
    public String askUrl;

    /**
     * banner
     */
    public List<Pic> bannerList;
}
