/*
 * Extends ItemRecommend with comments, the latest liking users, like and comment counts, an int
 * like relation, and a share URL and text. likedNum is stored separately, so it need not equal the
 * size of likedUser.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class ItemRecommendDetail extends ItemRecommend implements Serializable {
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
     * 点赞情况
     */
    public int likedRelation;

    /**
     * 评论次数
     */
    public int commentNum;
    /**
     * 分享链接
     */
    public String shareUrl;
    /**
     * 分享成功提示信息
     */
    public String shareOnSuccess;
}
