/*
 * Serializable discount entry of id, content, title, URL and description strings plus an int
 * skuNum.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class DiscountGroup implements Serializable{
	public String discountId;
	public String content;
	public String title;
	public String discountUrl;
	public String desc;
	public int	skuNum;
}
