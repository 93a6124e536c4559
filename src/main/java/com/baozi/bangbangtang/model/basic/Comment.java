/*
 * Serializable comment: its own, topic and reply ids, the replyUser and user, content text plus a
 * TextStruct list, and an int createTime.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable{
    public String commentId;

    public String topicId;

    public String replyId;

    public User replyUser;

    public User user;

    public String content;

    public List<TextStruct> textStruct;

    public int createTime;
}
