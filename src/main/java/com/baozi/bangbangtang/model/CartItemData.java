/*
 * Serializable page of cart Item objects with an end flag; each Item must also be Serializable for
 * this to serialize.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.io.Serializable;
import java.util.List;

public class CartItemData implements Serializable {
    public List<Item> cartItemList;
    public boolean isCartItemEnd;
}
