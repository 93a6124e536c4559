/*
 * Models one item recommendation: id, int creation time, an int itemType, pictures, sender, user
 * item, video, item, a Comment description and activity pictures. The userItem and item fields sit
 * side by side next to itemType, and this class does not define the values itemType can take.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.model.basic.UserItemDetail;

import java.io.Serializable;
import java.util.List;

public class ItemRecommend implements Serializable {
    /**
     * 推荐信息id
     */
    public String recommendId;

    /**
     * 推荐信息创建时间
     */
    public int createTime;

    /**
     * 单品类型标志
     */
    public int itemType;

    /**
     * 图片列表
     */
    public List<Pic> picList;

    /**
     * 发送者信息
     */
    public User sender;

    /**
     * 用户单品信息
     */
    public UserItemDetail userItem;

    /**
     * 视频
     */
    public Video video;

    /**
     * 单品信息
     */
    public Item item;

    /**
     * 描述
     */
    public Comment describe;

    /**
     * 活动信息
     */
    public List<Pic> activityPicList;
}
