/*
 * Extends ItemBox with its comments, like and comment counts, an int like relation, and a share
 * URL and success text. Because of this, an instance can be used wherever an ItemBox is expected.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;
import java.util.List;

public class ItemBoxDetail extends ItemBox implements Serializable {
    /**
     * 评论列表
     */
    public List<Comment> commentList;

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
