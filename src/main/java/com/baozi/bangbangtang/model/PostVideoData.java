package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

/**
 * Video data
 */
public class PostVideoData implements Serializable {
    /**
     * activityTag
     */
    public String activityTag;

    /**
     * activityId
     */
    public String flagId;

    /**
     * talkTagList
     */
    public List<String> talkTagList;

    /**
     * 视频描述
     */
    public String videoLookDesc;

    /**
     * 视频空间id
     */
    public String videoZoneId;

    /**
     * 视频空间bucket
     */
    public String videoZone;

    /**
     * 视频存储路径
     */
    public String videoPath;

    /**
     * 视频封面截图路径
     */
    public String videoSnapshotPath;
}
