/*
 * Feed page: two Pic banner lists, a FeedItem list, an Extra and isEnd, which is false by default.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Extra;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Pic;

import java.util.List;

public class FeedData {
    public List<Pic> bannerList;
    public List<Pic> verBannerList;
    public List<FeedItem> feedList;
    public Extra extra;
    public boolean isEnd;
}
