/*
 * Serializable wrapper around one ItemRecommendDetail, null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetRecommendData implements Serializable {
    public ItemRecommendDetail recommend;
}
