/*
 * One LookDetail plus a list of related Look entries and an isEnd flag.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.LookDetail;

import java.io.Serializable;
import java.util.List;

public class GetLook implements Serializable {
    public LookDetail look;
    public boolean isEnd;
    public List<Look> relatedLookList;
}
