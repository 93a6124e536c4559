/*
 * One FeedItem in data plus an int feedType, which is zero unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.FeedItem;

import java.io.Serializable;

public class GetFeedDetailData  implements Serializable{
    public FeedItem data;
    public int feedType;
}
