/*
 * Pairs a list of Item objects with the boolean isStoredItemEnd; it is not Serializable.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.List;

public class StoredItem {

    public boolean isStoredItemEnd;

    public List<Item> storedItemList;
}
