/*
 * Holds an int change, zero by default; in GetDeleteFlagData the same name is a boolean.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetDeleteBoxData implements Serializable {
    public int change;
}
