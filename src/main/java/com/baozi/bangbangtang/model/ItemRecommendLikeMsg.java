/*
 * Pairs a like note and the liking user with the liked ItemRecommend, in the same shape as
 * ItemBoxLikeMsg.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class ItemRecommendLikeMsg implements Serializable {
    /***
     * 点赞流水备注
     */
    public String content;
    /***
     * 点赞用户
     */
    public User user;

    /***
     *单品推荐
     */
    public ItemRecommend itemRecommend;
}
