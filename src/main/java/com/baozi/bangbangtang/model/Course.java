/*
 * Serializable course summary: title, id, cover URL, a float w2hRatio, the sender User, an int
 * createTime, a step count, a description, talk tags and an activity tag.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable {

    public String title;

    public String courseId;

    public String coverPicUrl;

    public float w2hRatio;

    public User sender;

    public int createTime;

    public int stepNum;

    public String courseDesc;

    public List<String> talkTagList;

    public String activityTag;
}
