/*
 * Serializable price entry: an id, an integer type and several text fields, all public.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Price implements Serializable {
    public String priceId;

    public int priceType;

    public String title;

    public String content;

    public String priceDesc;

    public String activity;
}
