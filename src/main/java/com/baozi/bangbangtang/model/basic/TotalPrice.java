/*
 * Serializable total-price text with an activity string and a list of TextStruct spans.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class TotalPrice implements Serializable {
    public String content;

    public String activity;

    public List<TextStruct> textStruct;
}
