/*
 * Holds suggested colours, suggested tag strings and a video-disable flag, repeating
 * GetTagSuggest's two fields and adding colorList.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Color;

import java.io.Serializable;
import java.util.List;

public class RecommendData implements Serializable {
    /**
     * 推荐颜色列表
     */
    public List<Color> colorList;

    /**
     * suggestTagList
     */
    public List<String> tagList;

    /**
     * 是否禁止视频推荐
     */
    public boolean disableVideo;
}
