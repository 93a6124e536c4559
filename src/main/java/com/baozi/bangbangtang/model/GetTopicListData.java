/*
 * Holds two separate string lists of tags, one for talk topics and one for activities, each null
 * until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetTopicListData implements Serializable {

    /**
     * 话题列表
     */
    public List<String> talkTagList;

    /**
     * 活动列表
     */
    public List<String> activityTagList;
}
