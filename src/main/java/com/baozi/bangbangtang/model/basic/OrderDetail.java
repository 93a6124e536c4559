package com.baozi.bangbangtang.model.basic;

import java.util.List;

/**
 * Adds address and price lines to Order; neither class implements Serializable.
 */
public class OrderDetail extends Order {
	public Address address;
	public String askUrl;
	public List<Price> priceList;

//	Order Stat 状态提示
	public String orderStatTips1;
//	Order Stat 状态提示
	public String orderStatTips2;

}
