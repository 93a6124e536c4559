/*
 * Serializable text content together with its list of TextStruct parts.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class Recommend implements Serializable {
    public String content;

    public List<TextStruct> textStruct;
}
