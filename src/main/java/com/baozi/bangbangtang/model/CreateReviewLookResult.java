/*
 * Has the same sender, share and score fields as CreateLook, but keyed by reviewLookId instead of
 * the other ids.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class CreateReviewLookResult implements Serializable {

    public String reviewLookId;

    public User sender;

    public String shareUrl;

    public String shareOnSuccess;

    public int addScore;	//本次预计增加的贝安值

    public String addScoreMsg;

}
