/*
 * Adds item and look counts and an activity string to Brand.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class BrandDetail extends Brand implements Serializable{

    public int itemNum;
    public int lookNum;
    public String activity;

}
