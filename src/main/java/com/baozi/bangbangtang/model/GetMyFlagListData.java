/*
 * A page of FlagDetail entries with isEnd, false by default.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetMyFlagListData implements Serializable{
    public boolean isEnd;
    public List<FlagDetail> flagList;
}
