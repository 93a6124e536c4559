/*
 * Has the same four fields as GetCategoryItemListData (isEnd, Item list, selectorName and title),
 * but the two classes are unrelated types.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.io.Serializable;
import java.util.List;

public class GetGategoryItemListData implements Serializable{
    public boolean isEnd;
    public List<Item> itemList;
    public String selectorName;
    public String title;
}
