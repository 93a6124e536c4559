/*
 * Serializable wrapper around one ItemBoxDetail.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetBoxData implements Serializable{
    public ItemBoxDetail itemBox;
}
