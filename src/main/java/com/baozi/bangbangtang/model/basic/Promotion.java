/*
 * Serializable holder of a single promotion id string.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Promotion implements Serializable {
    public String promotionId;
}
