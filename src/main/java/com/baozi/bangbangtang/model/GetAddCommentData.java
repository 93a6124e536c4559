/*
 * Holds the added Comment together with addScore and its accompanying message addScoreMsg.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class GetAddCommentData implements Serializable{

    public Comment comment;

    public int addScore;	//本次预计增加的贝安值

    public String addScoreMsg;

}
