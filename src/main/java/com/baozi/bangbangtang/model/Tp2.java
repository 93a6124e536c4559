/*
 * Serializable pair of Pic objects, picL and picR, both null until set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class Tp2 implements Serializable{
	public Pic picL;
	public Pic picR;
}
