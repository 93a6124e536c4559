/*
 * Serializable strings for foot type, picture URL, order id, foot size, gender and age.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetEditShoesData implements Serializable {

    public String footType;

    public String picUrl;

    public String orderId;

    public String footSize;

    public String gender;

    public String age;
}
