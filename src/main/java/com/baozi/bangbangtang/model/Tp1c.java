/*
 * Serializable holder of one Pic, a startSuggestion string and two ints, brandHeight and
 * countdownTime.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class Tp1c implements Serializable {

	public Pic pic;
	public String startSuggestion;
	public int brandHeight;
	public int countdownTime;
}
