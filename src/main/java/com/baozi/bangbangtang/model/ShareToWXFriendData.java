/*
 * Serializable set of share strings; unlike ShareToWXTimeLineData it also carries the mini-program
 * id and path. Every field stays null until assigned.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class ShareToWXFriendData implements Serializable{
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
	/***对应的小程序id*/
	public String miniprogramid;
	/***对应的小程序path*/
	public String miniprogrampath;
	public String sharetype;
}
