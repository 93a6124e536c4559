/*
 * Three FeedItem lists (item boxes, item recommendations and feed), each with its own boolean end
 * flag that is false unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetHomePageFeedData implements Serializable{
    public boolean isFeedEnd;
    public boolean isItemBoxEnd;
    public boolean isItemRecommendEnd;
    public List<FeedItem> itemBoxList;
    public List<FeedItem> itemRecommendList;
    public List<FeedItem> feedList;
}
