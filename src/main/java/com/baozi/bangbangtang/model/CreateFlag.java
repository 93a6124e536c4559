/*
 * Result holding a new flagId and an int followFlagNum, which is zero by default.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class CreateFlag implements Serializable {
    public String flagId;
    public int followFlagNum;
}
