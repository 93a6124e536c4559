/*
 * Order summary: ids and status strings, an int amount, totalPrice as a string, a SkuGroup list,
 * sortId and int pay and create times; OrderDetail extends it.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

public class Order {
	public int skuGroupType;
	public String orderId;
	public String orderStat;
	public String orderStatShow;
	public int amount;
	public String totalPrice;
	public List<SkuGroup> skuGroupList;
	public String sortId;
	public int payTime;
	public int createTime;
}
