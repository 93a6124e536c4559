/*
 * Serializable pair of one VideoLook and one Comment, both null until set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Comment;

import java.io.Serializable;

public class VideoLookCommentMsg implements Serializable {
	public VideoLook videoLook;
	public Comment comment;

}
