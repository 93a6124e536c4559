/*
 * Wraps a single OrderDetail in the field order.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.OrderDetail;

public class GetOrder {
     public OrderDetail order;
}
