/*
 * Holds one page of related items and isEnd, but unlike GetTagItemListData it is not Serializable.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.List;

public class RelationItemList {
    /**
     * isEnd
     */
    public boolean isEnd;

    /**
     * 单品列表
     */
    public List<Item> itemList;
}
