/*
 * Serializable order snapshot: SKU groups, order id, an Address, separate Price lists for costs
 * and deductions, a TotalPrice, a notice, an order flag and isLocal.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Address;
import com.baozi.bangbangtang.model.basic.Price;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.model.basic.TotalPrice;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrder implements Serializable {
    public List<SkuGroup> skuGroupList;

    public String orderId;

    public Address address;

    public List<Price> costList;

    public List<Price> deductList;

    public TotalPrice totalPrice;

    public String notice;

    public String orderFlag;

    /**
     * Primitive boolean, so an unset value reads false.
     */
    public boolean isLocal;
}
