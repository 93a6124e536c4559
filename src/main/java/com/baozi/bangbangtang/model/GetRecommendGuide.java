/*
 * Three int item counts plus a guide Pic; it has the same fields as GetBoxGuideData.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class GetRecommendGuide  implements Serializable {
    public int likeItemNum;

    public int buyItemNum;

    public int cartItemNum;

    public Pic guidePic;
}
