/*
 * Holds the fields for posting a new item recommendation: item id, text, video zone and zone id,
 * colour id, and the fkeys of uploaded pictures.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendNewData implements Serializable {
    /**
     * 推荐单品id
     */
    public String itemId;

    /**
     * 描述
     */
    public String describe;

    /**
     * 视频空间id
     */
    public String videoZoneId;

    /**
     * 视频空间bucket
     */
    public String videoZone;

    /**
     * 使用的颜色id
     */
    public String colorId;

    /**
     * 上传图片的fkey
     */
    public List<String> fkeyList;

    /**
     * Creates fkeyList empty so fkeys can be appended at once; all of the string fields stay null.
     */
    public RecommendNewData() {
        fkeyList = new ArrayList<>();
    }
}
