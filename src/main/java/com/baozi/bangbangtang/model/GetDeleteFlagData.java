/*
 * Holds a boolean change, while the box variant uses an int.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetDeleteFlagData implements Serializable{
    public boolean change;
}
