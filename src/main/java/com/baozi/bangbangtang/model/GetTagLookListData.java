/*
 * Holds one page of looks for a tag plus isEnd, and mirrors GetTagItemListData without a selector
 * title.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Look;

import java.io.Serializable;
import java.util.List;

public class GetTagLookListData implements Serializable {
    /**
     * 是否结束
     */
    public boolean isEnd;

    /**
     * 动态列表
     */
    public List<Look> lookList;
}
