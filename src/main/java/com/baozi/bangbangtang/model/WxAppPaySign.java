/*
 * Serializable set of six pay-sign strings.
 */
package com.baozi.bangbangtang.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WxAppPaySign implements Serializable {

	public String partnerId;

	public String prepayId;

	/**
	 * package is a Java keyword, so the field is named package_ and the annotation maps it to the
	 * JSON key package.
	 */
	@SerializedName("package")
	public String package_;

	public String nonceStr;

	public String timeStamp;

	public String sign;
}
