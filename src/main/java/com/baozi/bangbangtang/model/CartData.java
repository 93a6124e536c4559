/*
 * Cart contents: a TotalPrice, a SkuGroup list, an available flag, a notice, a sort flag string,
 * Pic banners and a coupon Recommend.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Recommend;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.model.basic.TotalPrice;

import java.util.List;

public class CartData {

	public TotalPrice totalPrice;

	public List<SkuGroup> skuGroupList;

	/**
	 * Primitive boolean, so it reads false when never set.
	 */
	public boolean available;

	public String notice;

	public String sortFlag;

	public List<Pic> bannerList;

	public Recommend couponRecommend;

}
