/*
 * Serializable group of cart SKUs shown as one entry: name, icon, link, sold-out flag, status and
 * its shown text, extra buttons, discount groups, an activity string, discount and tracking links,
 * and a sale-limit text bar.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.model.ExtBtn;

import java.io.Serializable;
import java.util.List;

public class SkuGroup implements Serializable {
    public String groupId;

    public String name;

    public String iconUrl;

    public String uri;

    public boolean soldOut;

    public String groupStat;

    public String groupStatShow;

    public List<CartSku> skuList;

    public List<ExtBtn> extBtnList;

    public List<DiscountGroup> discountGroup;

    public String activity;

    public String discountUrl;

    public String trackingUrl;

    public Textbar saleLimit;
}
