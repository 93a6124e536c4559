/*
 * A page of FeedItem entries in recommendList, with isRecommendEnd as its end flag.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetMoreRecommendListData implements Serializable{
    public boolean isRecommendEnd;
    public List<FeedItem> recommendList;
}
