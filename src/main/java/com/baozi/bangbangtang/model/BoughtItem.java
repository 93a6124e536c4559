/*
 * A page of Item objects plus isBoughtItemEnd, which is false unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.List;

public class BoughtItem {
    public List<Item> boughtItemList;
    public boolean isBoughtItemEnd;
}
