/*
 * Describes one picture in a look: its remote URL, fkey, width-to-height ratio, linked points, and
 * mPicPath as a local file path. For example, a picture 1080 wide and 1920 high has a w2hRatio of
 * 0.5625.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.MsgPoint;

import java.io.Serializable;
import java.util.List;

public class LookItem implements Serializable {
    /**
     * 图片地址
     */
    public String picUrl;

    /**
     * 图片fkey
     */
    public String fkey;

    /**
     * 图片宽高比
     */
    public float w2hRatio;

    /**
     * 关联单品串
     */
    public List<MsgPoint> pointList;

    /**
     * 本地图片路径
     */
    public String mPicPath;
}
