/*
 * Reads an edit result from the returned Intent's extras under the two keys below. getStringExtra
 * and getStringArrayExtra give null when an extra is missing.
 */
package com.baozi.bangbangtang.qupai;

import android.content.Intent;

/**
 * 趣拍编辑结果：视频路径和缩略图路径
 */
public class QupaiEditResult {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_THUMBNAILS = "thumbnail";

    private final Intent intent;

    public QupaiEditResult(Intent intent) {
        this.intent = intent;
    }

    public String getPath() {
        return intent.getStringExtra(EXTRA_PATH);
    }

    public String[] getThumbnails() {
        return intent.getStringArrayExtra(EXTRA_THUMBNAILS);
    }
}
