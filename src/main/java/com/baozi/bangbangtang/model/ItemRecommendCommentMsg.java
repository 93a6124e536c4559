/*
 * Pairs one Comment with the ItemRecommend it refers to, in the same shape as ItemBoxCommentMsg.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class ItemRecommendCommentMsg  implements Serializable {
    /***
     *评论
     */
    public Comment comment;

    /***
     *单品推荐
     */
    public ItemRecommend itemRecommend;
}
