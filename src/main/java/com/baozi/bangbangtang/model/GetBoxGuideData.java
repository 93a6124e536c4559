/*
 * Three int item counts, zero unless set, plus a guide Pic; it has the same shape as
 * GetRecommendGuide.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class GetBoxGuideData implements Serializable{
    public int likeItemNum;
    public int buyItemNum;
    public int cartItemNum;
    public Pic guidePic;
}
