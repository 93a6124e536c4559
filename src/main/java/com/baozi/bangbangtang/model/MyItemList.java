/*
 * Holds three item lists for the user (created, stored and bought), each with its own end flag.
 * The flags are declared after all the lists and default to false.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.List;

public class MyItemList {
    /**
     * 创建
     */
    public List<Item> createdItemList;

    /**
     * 收藏
     */
    public List<Item> storedItemList;

    /**
     * 购买
     */
    public List<Item> boughtItemList;
    /**
     *isCreatedItemEnd
     */
    public boolean isCreatedItemEnd;
    /**
     *isStoredItemEnd
     */
    public boolean isStoredItemEnd;
    /**
     *isBoughtItemEnd
     */
    public boolean isBoughtItemEnd;
}
