/*
 * Like CreateReviewLookResult, but keyed by videoLookId and also carrying a flagId; unset fields
 * stay null or zero.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class CreateVideoLook implements Serializable {

    public String videoLookId;

    public User sender;

    public String flagId;

    public String shareUrl;

    public String shareOnSuccess;

    public int addScore;	//本次预计增加的贝安值

    public String addScoreMsg;
}
