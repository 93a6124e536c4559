/*
 * A page of ItemBoxDetail entries with an isEnd flag.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetCreateItemBoxData implements Serializable{
    public boolean isEnd;
    public List<ItemBoxDetail> itemBoxList;
}
