/*
 * A page of created Item objects with a boolean end marker.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.List;

public class CreatedItem {
    public List<Item> createdItemList;
    public boolean isCreatedItemEnd;
}
