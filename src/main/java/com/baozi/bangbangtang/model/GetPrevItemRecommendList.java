/*
 * A FeedItem list with isItemRecommendEnd, matching that pair of fields in GetHomePageFeedData.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetPrevItemRecommendList  implements Serializable{
    public boolean isItemRecommendEnd;

    public List<FeedItem> itemRecommendList;
}
