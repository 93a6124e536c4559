/*
 * A list of strings in piclist and an int focuson, which is zero by default.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetLongPicListData implements Serializable{

    public int focuson;

    public List<String> piclist;
}
