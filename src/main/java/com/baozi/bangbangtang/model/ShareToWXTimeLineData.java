/*
 * Serializable share payload with the same fields as ShareToWXFriendData, minus the two
 * mini-program fields.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class ShareToWXTimeLineData implements Serializable{
	/***分享标题*/
	public String title;
	/***对应的H5地址*/
	public String jumpurl;
	/***分享的缩略图*/
	public String thumbnil;
	/***分享的描述*/
	public String describe;
	/***分享的图片地址*/
	public String imageurl;
	public String sharetype;
}
