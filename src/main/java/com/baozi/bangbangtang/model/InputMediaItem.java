/*
 * Describes one media file for posting: an int mediaType, the video storage zone and zone id, an
 * fkey, the local file path and a video snapshot path. All of the strings default to null.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class InputMediaItem implements Serializable {
    /**
     * 媒体类型
     */
    public int mediaType;

    /**
     * 视频空间bucket
     */
    public String videoZone;

    /**
     * 视频空间id
     */
    public String videoZoneId;

    /**
     * fkey
     */
    public String fkey;

    /**
     * 文件存储路径
     */
    public String filePath;

    /**
     * 视频截图存储路径
     */
    public String videoSnapshotPath;
}
