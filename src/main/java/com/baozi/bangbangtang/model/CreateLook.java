/*
 * Result of creating a look: ids for the look, multi look, video look and course, plus the sender
 * User, share texts and score fields.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class CreateLook implements Serializable {
    public String lookId;

    public User sender;

    public String multiLookId;

    public String shareUrl;

    public String shareOnSuccess;

    public int addScore;	//本次预计增加的贝安值

    public String addScoreMsg;

    public String videoLookId;

    public String courseId;
}
