/*
 * Serializable set of strings: order id, gender, age, height, weight and picture URL; the numeric
 * values are kept as text.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetClothesSugData implements Serializable {

    public String orderId;

    public String gender;

    public String age;

    public String height;

    public String weight;

    public String picUrl;
}
