/*
 * Serializable record keyed by skuId: item id, status text, descriptions, picture and URLs, an int
 * amount, float origin and sell prices, stock count, sold-out and selected flags, and an ExtBtn.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.model.ExtBtn;

import java.io.Serializable;

public class CartSku implements Serializable{
	public String skuId;
	public String skuStat;
	public String skuStatShow;
	public String name;
	public String describe;
	public String suggest;
	public String picUrl;
	public String itemId;
	public int amount;
	public String sizeSugUrl;
	public float originPrice;
	public float sellPrice;
	public String refundUrl;
	/***库存数量*/
	public int availableStock;
	/***售罄*/
	public boolean soldOut;

	/***是否选中*/
	public boolean selected;

	public String itemUri;

	public ExtBtn extBtn;
}
