/*
 * A page of FeedItem entries in releaseList, with isReleaseEnd as its end flag.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;
import java.util.List;

public class GetMorePostListData implements Serializable{
    public boolean isReleaseEnd;
    public List<FeedItem> releaseList;

}
