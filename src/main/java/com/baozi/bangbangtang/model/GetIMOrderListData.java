/*
 * A page of IMOrder entries with isEnd and a boundaryId string.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetIMOrderListData implements Serializable{
    public boolean isEnd;
    public List<IMOrder> imOrderList;
    public String boundaryId;
}
