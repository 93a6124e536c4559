/*
 * Serializable holder for a single boxId string, null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class CreateItemBoxData implements Serializable {
    public String boxId;
}
