/*
 * Serializable category with an id, two level names and an icon URL.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Category implements Serializable{
	public String categoryId;
	public String categoryNameL1;
	public String categoryNameL2;
	public String iconUrl;
}
