/*
 * Holds one page of items for a tag, the selector title above it, and isEnd, which stays false
 * unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Item;

import java.io.Serializable;
import java.util.List;

public class GetTagItemListData implements Serializable {
    /**
     * 选择器标题
     */
    public String selectorName;

    /**
     * 是否结束
     */
    public boolean isEnd;

    /**
     * 单品列表
     */
    public List<Item> itemList;
}
