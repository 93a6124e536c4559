/*
 * Serializable base extended by VideoLookDetail: id, description, tags, a Video, an int createTime
 * and the sending User.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class VideoLook implements Serializable{
    public String videoLookId;

    public String videoLookDesc;

    public String activityTag;

    public List<String> talkTagList;

    public Video video;

    public int createTime;

    public User sender;

}
