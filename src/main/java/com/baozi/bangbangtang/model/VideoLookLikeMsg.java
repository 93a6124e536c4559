/*
 * Serializable trio of a content string, a VideoLook and a User.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class VideoLookLikeMsg implements Serializable {
	public String content;
	public VideoLook videoLook;
	public User user;
}
