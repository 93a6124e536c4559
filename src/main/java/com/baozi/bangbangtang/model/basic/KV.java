/*
 * Serializable key, value and uri triple; MsgPoint lists these as msgDetail.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class KV implements Serializable{
	public String key;
	public String value;
	public String uri;
}
