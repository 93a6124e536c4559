/*
 * Serializable pair of strings, expressDesc and expressFlag.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Express implements Serializable{
	public String expressDesc;
	public String expressFlag;
}
