/*
 * Gathers what another user's centre page shows: their details, badges, and seven paged lists,
 * each paired with its own end flag. The lists are recommendations, looks, item recommendations,
 * item boxes, releases, and released and unreleased item boxes. The class also carries review and
 * recommendation URLs, a join link, an int relation, totals for recommendations and releases, and
 * isOwner.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.UserDetail;

import java.io.Serializable;
import java.util.List;

/**
 * recommendTotal and releaseTotal are stored apart from recommendList and releaseList, so this
 * class does not tie the totals to the list sizes. isRecommendEnd is declared before its list
 * rather than after it.
 */
public class OtherCenterData implements Serializable {
    /**
     * 用户信息
     */
    public UserDetail visitUser;

    /**
     * isRecommendEnd
     */
    public boolean isRecommendEnd;

    /**
     * 达人推荐
     */
    public List<FeedItem> recommendList;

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
     * 动态列表
     */
    public List<LookDetail> lookList;

    /**
     * isLookListEnd
     */
    public boolean isLookListEnd;

    /**
     * 单品推荐
     */
    public List<ItemRecommendDetail> itemRecommendList;

    /**
     * isItemRecommendEnd
     */
    public boolean isItemRecommendEnd;

    /**
     * 装备搭配
     */
    public List<ItemBoxDetail> itemBoxList;

    /**
     * isItemBoxEnd
     */
    public boolean isItemBoxEnd;

    /**
     * 发起
     */
    public List<FeedItem> releaseList;

    /**
     * isReleaseEnd
     */
    public boolean isReleaseEnd;

    /**
     * 已发布装备搭配
     */
    public List<ItemBoxDetail> releaseItemBoxList;

    /**
     * isReleaseItemBoxEnd
     */
    public boolean isReleaseItemBoxEnd;

    /**
     * 未发布装备搭配
     */
    public List<ItemBoxDetail> unReleaseItemBoxList;

    /**
     * isUnReleaseItemBoxEnd
     */
    public boolean isUnReleaseItemBoxEnd;

    /**
     *  返回邦优待加入链接
     */
    public String bonbonTownUrl;

    /**
     * 关系
     */
    public int relation;

    /**
     * 达人推荐数量
     */
    public int recommendTotal;

    /**
     * 发起数量
     */
    public int releaseTotal;

    /**
     * 是否自己
     */
    public boolean isOwner;
}
