/*
 * Serializable holder of three Pic objects and three int times: nowTime, startTime and endTime.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class Tp312c implements Serializable{
	public Pic picL;
	public Pic picR1;
	public Pic picR2;
	public int nowTime;
	public int startTime;
	public int endTime;
}
