/*
 * Serializable point with an itemId, float x and y, an int direction, message text and type,
 * likeDegree, age, a KV detail list and a uri.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class MsgPoint implements Serializable{
	public String itemId;
	public float x;
	public float y;
	public int direction;
	public String msg;
	public int msgType;
	public int likeDegree;
	public String age;
	public List<KV> msgDetail;
	public String uri;
}
