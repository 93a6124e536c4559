/*
 * Serializable stock-unit record: a color id and size id pair with its available stock, selling
 * price and origin price.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Sku implements Serializable {
    public String skuId;

    public String colorId;

    public String sizeId;

    public int availableStock;

    public float sellPrice;

    public float originPrice;
}
