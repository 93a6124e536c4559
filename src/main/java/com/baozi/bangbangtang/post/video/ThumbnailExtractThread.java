/*
 * Extracts thumbnails for every video on the device, one clip after another, into a single output
 * folder. For each clip it reads frames from 0 up to the shorter of maxDuration and the clip's
 * duration, with the count from BBTVideoEditActivity.getThumbnailCount.
 */
package com.baozi.bangbangtang.post.video;

import com.baozi.bangbangtang.common.BBTVideoUtil;

public class ThumbnailExtractThread extends Thread {
    private long maxDuration;
    private int width;
    private int height;
    private FrameExtractor extractor;
    /**
     * volatile so that cancel, called from another thread, is seen by the loop in run.
     */
    private volatile boolean cancelled = false;
    private String outputDir;

    public ThumbnailExtractThread(int width, int height, String outputDir, long maxDuration)
    {
        this.outputDir = outputDir;
        this.maxDuration = maxDuration;
        this.width = width;
        this.height = height;

        extractor = new FrameExtractor(width, height, null);
    }

    @Override
    public void run() {
        for(BBTVideoUtil.MediaItem item : BBTVideoUtil.queryVideos(null))
        {
            // The flag is checked only between clips; the clip in progress is stopped by
            // extractor.cancel.
            if (cancelled) {
                break;
            }
            if (item != null)
            {
                long duration = maxDuration < item.duration ? maxDuration : item.duration;
                int count = BBTVideoEditActivity.getThumbnailCount(duration);
                extractor.extract(item.path, outputDir, 0, duration, count);
            }
        }
    }

    public void cancel()
    {
        cancelled = true;
        extractor.cancel();
    }
}
