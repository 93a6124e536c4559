/*
 * Serializable trio of strings, releaseTime, content and detail, all null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class BrandNewsDesc implements Serializable{
	public String releaseTime;

	public String content;

	public String detail;
}
