/*
 * Holds one picture look for posting: description text, picture fkey, width-to-height ratio and
 * linked points. For example, an 800 by 600 picture gives a w2hRatio of about 1.33.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.MsgPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * pic look data
 */
public class PostNewLookData implements Serializable {
    /**
     * 文案描述
     */
    public String lookDesc;

    /**
     * fkey
     */
    public String fkey;

    /**
     * 图片宽高比，为图片宽/高
     */
    public float w2hRatio;

    /**
     * 关联单品
     */
    public List<MsgPoint> pointList;

    /**
     * Starts pointList as an empty ArrayList so points can be added straight away without a null
     * check; the other fields stay null or 0.
     */
    public PostNewLookData() {
        pointList = new ArrayList<>();
    }
}
