/*
 * A FeedItem list of item boxes with isItemBoxEnd, matching that pair of fields in
 * GetHomePageFeedData.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetPrevItemBoxList implements Serializable{
    public boolean isItemBoxEnd;

    public List<FeedItem> itemBoxList;
}
