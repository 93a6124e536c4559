/*
 * Holds one page of messages with a separate last message id for each of four kinds (comment,
 * like, follow and notice), plus an isEnd flag. All of the ids are strings and stay null until
 * set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.MsgItem;

import java.util.List;

public class MessageListData {
    /**
     * 消息列表
     */
    public List<MsgItem> msgList;

    /**
     * 评论消息的lastMsgId
     */
    public String lastCommentMsgId;

    /**
     * 点赞消息的lastMsgId
     */
    public String lastLikeMsgId;

    /**
     * 新关注消息的lastMsgId
     */
    public String lastFollowMsgId;

    /**
     * 通知消息的lastMsgId
     */
    public String lastNoticeMsgId;

    /**
     * 是否结束
     */
    public boolean isEnd;
}
