/*
 * Models a multi-picture look: id, int creation time, its LookItem pictures, a description, talk
 * tags as a list, a single activity tag string, and the sender.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class MultiLook implements Serializable {
    /**
     * 组图id
     */
    public String multiLookId;

    /**
     * 创建时间
     */
    public int createTime;

    /**
     * 动态图片列表
     */
    public List<LookItem> multiLookPicList;

    /**
     * 组图描述
     */
    public String multiLookDesc;

    /**
     * 关联话题
     */
    public List<String> talkTagList;

    /**
     * 关联活动
     */
    public String activityTag;

    /**
     * 发送者信息
     */
    public User sender;
}
