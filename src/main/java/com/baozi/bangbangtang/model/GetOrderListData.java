/*
 * A page of OrderDetail entries with isEnd, an askUrl and a boundary id.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.OrderDetail;

import java.util.List;

public class GetOrderListData {
    public String askUrl;
    public String orderMsgBoundaryId;
    public List<OrderDetail> orderList;
    public boolean isEnd;
}
