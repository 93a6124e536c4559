/*
 * Pairs a like note and the liking user with the liked MultiLook, matching the other like message
 * classes.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class MultiLookLikeMsg implements Serializable {
    /***
     * 点赞流水备注
     */
    public String content;
    /***
     * 点赞用户
     */
    public User user;

    /***
     *组图
     */
    public MultiLook multiLook;
}
