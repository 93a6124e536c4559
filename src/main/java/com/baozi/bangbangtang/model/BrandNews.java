/*
 * Extends Brand with an Item list, a sort id, a brand uri and its own release, content and detail
 * strings.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.Item;

import java.io.Serializable;
import java.util.List;

public class BrandNews extends Brand implements Serializable{

	public List<Item> itemList;

	public String sortId;

	public String releaseTime;

	public String content;

	public String detail;

    public String brandUri;

	/**
	 * Repeats releaseTime, content and detail, but these are separate fields from the ones above.
	 */
	public BrandNewsDesc brandInfo;
}
