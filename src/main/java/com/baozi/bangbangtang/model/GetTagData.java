/*
 * Groups what one tag view is built from: brand details, a selector title, a show type, looks and
 * items with their own end flags, and a header picture. It also holds share texts and links,
 * banners and like data. All fields are public and mutable, and no logic ties them together. The
 * two end flags, isLookEnd and isItemEnd, are separate, so the look list and the item list can end
 * independently of each other.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.BrandDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

/**
 * When unset, the booleans read false, likedNum reads 0, and every list and string reads null.
 */
public class GetTagData implements Serializable {
    /**
     * 品牌详情
     */
    public BrandDetail brand;

    /**
     * 选择器标题
     */
    public String selectorName;

    /**
     * 展示类型
     */
    public String showType;

    /**
     * 是否结束
     */
    public boolean isLookEnd;

    /**
     * 动态列表
     */
    public List<Look> lookList;

    /**
     * 单品栏是否结束
     */
    public boolean isItemEnd;

    /**
     * 单品列表
     */
    public List<Item> itemList;

    /**
     * 菜单栏图标
     */
    public Pic headPic;

    /**
     * 是否已操作该活动
     */
    public boolean operated;

    /**
     * 分享标题
     */
    public String shareTitle;

    /**
     * 分享描述
     */
    public String shareDescribe;

    /**
     * 微博分享描述
     */
    public String shareDescribeWB;

    /**
     * 分享顶图地址
     */
    public String sharePicUrl;

    /**
     * 分享原图地址
     */
    public String sharePicUrlOrigin;

    /**
     * 分享链接
     */
    public String shareUrl;

    /**
     * banner
     */
    public List<Pic> banner;

    /**
     * 点赞数
     */
    public int likedNum;

    /**
     * 最新点赞用户信息
     */
    public List<User> likedUser;

}
