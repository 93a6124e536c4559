/*
 * Holds suggested tag strings and a flag that disables video suggestions; unlike most neighbours
 * it is not Serializable.
 */
package com.baozi.bangbangtang.model;

import java.util.List;

public class GetTagSuggest {
    /**
     * suggestTagList
     */
    public List<String> tagList;

    /**
     * 是否禁止视频推荐
     */
    public boolean disableVideo;
}
