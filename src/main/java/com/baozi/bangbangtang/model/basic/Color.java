/*
 * Serializable color entry of id, type, name and icon URL strings.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Color implements Serializable{

	public String colorId;

	public String colorType;

	public String colorName;

	public String iconUrl;
}
