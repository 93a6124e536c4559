/*
 * Pairs one Comment with the MultiLook it refers to.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class MultiLookCommentMsg  implements Serializable {
    /***
     *评论
     */
    public Comment comment;

    /***
     *组图
     */
    public MultiLook multiLook;
}
