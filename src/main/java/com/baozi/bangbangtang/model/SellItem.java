/*
 * Collects what an item page for sale is built from: a login flag, source banners, the item
 * detail, and user suggestions with a count and selectors. It also holds recommending users with a
 * count, related items with an end flag, and related looks and multi looks, each with a count and
 * a list URI. Related item recommendations, banners, guarantee pictures, sale limit and promotion
 * text bars, and a consult switch complete it. The counts are ints kept apart from their lists, so
 * recommendUserNum need not equal the size of recommendUser, nor relatedLookNum the size of
 * relatedLookList.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.model.basic.SellItemDetail;
import com.baozi.bangbangtang.model.basic.Textbar;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.model.basic.UserSuggest;

import java.io.Serializable;
import java.util.List;

/**
 * When unset, the booleans here (islogin, recommendSts, itemboxSts, isRelatedItemEnd and
 * enableConsult) read false, the ints read 0, and the lists and strings read null.
 */
public class SellItem implements Serializable {
    /**
     * bool 判断该用户是否登录过
     */
    public boolean islogin;

    /**
     * sourceBannerList
     */
    public List<Pic> sourceBannerList;

    /**
     * item
     */
    public SellItemDetail item;

    /**
     * userSuggestCount
     */
    public int userSuggestCount;

    /**
     * userSuggestSelector
     */
    public List<Selector> userSuggestSelector;

    /**
     * userSuggestList
     */
    public List<UserSuggest> userSuggestList;

    /**
     * recommendSts
     */
    public boolean recommendSts;

    /**
     * 推荐用户总数
     */
    public int recommendUserNum;

    /**
     * 推荐用户列表
     */
    public List<User> recommendUser;

    /**
     * itemboxSts
     */
    public boolean itemboxSts;

    /**
     * isRelatedItemEnd
     */
    public boolean isRelatedItemEnd;

    /**
     * relatedItemList
     */
    public List<Item> relatedItemList;

    /**
     * bannerList
     */
    public List<Pic> bannerList;

    /**
     * 使用该单品图片活动标识
     */
    public int userBrandSuggestCount;

    /**
     * 标识外链
     */
    public String userBrandSuggestUrl;

    /**
     * relatedLookList
     */
    public List<Look> relatedLookList;

    /**
     * lookListUri
     */
    public String lookListUri;

    /**
     * relatedLookNum
     */
    public int relatedLookNum;

    /**
     * relatedItemRecommendList
     */
    public List<ItemRecommendDetail> relatedItemRecommendList;

    /**
     * relatedMultiLookNum
     */
    public int relatedMultiLookNum;

    /**
     * relatedMultiLookList
     */
    public List<MultiLook> relatedMultiLookList;

    /**
     * multiLookListUri
     */
    public String multiLookListUri;

    /**
     * guaranteeList
     */
    public List<Pic> guarantee;

    /**
     * limit
     */
    public Textbar saleLimit;

    /**
     * 单品活动信息
     */
    public Textbar promotion;

    /**
     * 是否开启客服
     */
    public boolean enableConsult;
}
