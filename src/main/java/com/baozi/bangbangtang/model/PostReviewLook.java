package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

/**
 * review look
 */
public class PostReviewLook implements Serializable {
    /**
     * activityTag
     */
    public String activityTag;

    /**
     * activityId
     */
    public String flagId;

    /**
     * talkTagList
     */
    public List<String> talkTagList;

    /**
     * mediaList
     */
    public List<InputMediaItem> mediaList;

    /**
     * categoryId
     */
    public String categoryId;

    /**
     * 标题
     */
    public String title;

    /**
     * 品牌
     */
    public String brand;

    /**
     * buyPrice
     */
    public float buyPrice;

    /**
     * age
     */
    public String age;

    /**
     * star
     */
    public float star;

    /**
     * reviewLookDesc
     */
    public String reviewLookDesc;

    /**
     * pros
     */
    public String pros;

    /**
     * cons
     */
    public String cons;

    /**
     * 主媒体
     */
    public InputMediaItem mainMedia;
}
