/*
 * A value object that carries one captured thumbnail, with its time, path and drawable, to the
 * activity's handler, which passes it to the adapter; toString prints only the path and time.
 */
package com.baozi.bangbangtang.post.video;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Description: 视频编辑信息
 */
public class BBTVideoEditInfoData implements Serializable {
    public long time;
    public String path;
    public Drawable snapshot;
    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
