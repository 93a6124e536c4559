/*
 * A page of ItemRecommendDetail entries with an isEnd flag, false by default.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetCreateItemRecommemdListData implements Serializable{
    public boolean isEnd;
    public List<ItemRecommendDetail> itemRecommendList;
}
