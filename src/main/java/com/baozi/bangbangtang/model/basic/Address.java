/*
 * Serializable address record with contact, region and location strings, an isDefault flag, cardId
 * with front and back picture URLs, idNameStat and orderFlag.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Address implements Serializable{
	public String addressId;
	public String name;
	public String mobile;
	public String location;
	public String province;
	public String city;
	public String district;
	public String suggest;
	public boolean isDefault;
	public String backPicUrl;
	public String frontPicUrl;
	public String cardId;
	public boolean idNameStat;
	public String orderFlag;
}
