/*
 * Shares CartData's first four fields (total price, SKU groups, available flag and notice) but has
 * no banner or coupon fields.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.model.basic.TotalPrice;

import java.util.List;

public class CartCheckStock {
	public TotalPrice totalPrice;

	public List<SkuGroup> skuGroupList;

	public boolean available;

	public String notice;
}
