/*
 * A page of StoreItem likes with isEnd, false unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.StoreItem;

import java.util.List;

public class GetLikedListData {
        public boolean isEnd;
        public List<StoreItem> likeList;
}
