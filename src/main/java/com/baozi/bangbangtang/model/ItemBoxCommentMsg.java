/*
 * Pairs one Comment with the ItemBox it refers to, as a single message payload.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class ItemBoxCommentMsg  implements Serializable {
    /***
     *评论
     */
    public Comment comment;

    /***
     *装备搭配
     */
    public ItemBox itemBox;
}
