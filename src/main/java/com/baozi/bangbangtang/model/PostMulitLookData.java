package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

/**
 *  multi look
 */
public class PostMulitLookData implements Serializable {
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
     * MultiLookDesc
     */
    public String multiLookDesc;

    /**
     * 影集列表
     */
    public List<LookItem> multiLookList;
}
