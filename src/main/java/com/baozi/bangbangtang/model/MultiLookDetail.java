/*
 * Extends MultiLook with comments, the latest liking users, like, flag and comment counts, an int
 * like relation, and a boolean isFlaged. It also adds a share URL and ShareItem, linked sell items
 * and user items, and an iOS jump address. It gets Serializable from MultiLook rather than
 * declaring it again.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;

import java.util.List;

public class MultiLookDetail extends MultiLook {
    /**
     * 评论列表
     */
    public List<Comment> commentList;

    /**
     * 最新点赞用户信息
     */
    public List<User> likedUser;

    /**
     * 点赞次数
     */
    public int likedNum;

    /**
     * 收藏次数
     */
    public int flagNum;

    /**
     * 点赞情况
     */
    public int likedRelation;

    /**
     * isFlaged
     */
    public boolean isFlaged;

    /**
     * 评论次数
     */
    public int commentNum;

    /**
     * 分享链接
     */
    public String shareUrl;

    /**
     * 分享信息
     */
    public ShareItem share;

    /**
     * 关联商品列表
     */
    public List<Item> sellItemList;

    /**
     * 用户单品列表
     */
    public List<Item> userItemList;

    /**
     * 跳转iOS地址
     */
    public String iosOpen;
}
