/*
 * Extends SellItemDetail with a group URL and an int groupItemId.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class GroupItemDetail extends SellItemDetail implements Serializable{
	public String groupItemUrl;
	public int groupItemId;
}
