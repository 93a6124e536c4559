/*
 * Serializable item details: name, picture, brand, categoryL2, color, buy price and age.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class UserItemDetail implements Serializable {
    public String name;

    public String picUrl;

    public Brand brand;

    public Category categoryL2;

    public Color color;

    public float buyPrice;

    public String age;
}
