/*
 * A FeedItem list with isFeedEnd, matching that pair of fields in GetHomePageFeedData.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetPrevItemFeedList implements Serializable{
    public boolean isFeedEnd;

    public List<FeedItem> feedList;
}
