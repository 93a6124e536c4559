package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

/**
 * deduct and the use times are strings, so any arithmetic or comparison needs parsing first.
 */
public class Coupon implements Serializable{

	/*** 优惠券id */
	public String couponId;
	/*** 优惠券的使用范围 */
	public String scope;
	/***优惠券抵扣金额*/
	public String deduct;
	/***优惠券的名称*/
	public String title;
	/***优惠券的图片*/
	public Pic backImg;
	/***使用条件*/
	public String condition;
	/***优惠券的使用期限*/
	public String period;
	/***优惠券状态*/
	public String couponStat;
	public String uri;
	/**
	 * 可用优惠券开始时间
	 */
	public String useStartTime;
	/**
	 * 可用优惠券结束时间
	 */
	public String useEndTime;
}
