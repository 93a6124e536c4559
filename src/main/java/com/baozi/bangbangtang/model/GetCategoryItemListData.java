/*
 * A page of Item objects with isEnd, a selectorName and a title; it has the same fields as
 * GetGategoryItemListData.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.io.Serializable;
import java.util.List;

public class GetCategoryItemListData implements Serializable{
    public boolean isEnd;
    public List<Item> itemList;
    public String selectorName;
    public String title;
}
