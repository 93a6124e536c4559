/*
 * Uses boxed Boolean and Integer fields, so each one can be null as well as false or zero, unlike
 * the primitive fields in its neighbours.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetUpdateFeedItem implements Serializable {

    /**
     * 改变点赞状态
     */
    public Boolean likeRelation;

    /**
     * 改变点赞数
     */
    public Integer likeNum;

    /**
     * 改变评论数
     */
    public Integer commentNum;

    /**
     * 改变收藏状态
     */
    public Boolean isFlag;
}
