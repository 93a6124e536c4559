package com.baozi.bangbangtang.post.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Takes count frames, evenly spaced from start to end (ms), out of a video, scales each to
 * width x height and saves it in dstDir. With a handler each saved frame is sent to it as a
 * message (what 0) holding a BBTVideoEditInfoData with the frame's time and path.
 */
public class FrameExtractor {
    private final int width;
    private final int height;
    private final Handler handler;
    private volatile boolean cancelled = false;

    public FrameExtractor(int width, int height, Handler handler) {
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    public void extract(String src, String dstDir, long start, long end, int count) {
        cancelled = false;
        if (count <= 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(src);
                long step = (end - start) / count;
                for (int i = 0; i < count && !cancelled; i++) {
                    long time = start + i * step;
                    Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        continue;
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    String path = SnapshotUtil.saveBitmap(scaled, dstDir);
                    if (handler != null) {
                        BBTVideoEditInfoData info = new BBTVideoEditInfoData();
                        info.time = time;
                        info.path = path;
                        Message msg = handler.obtainMessage(0, info);
                        handler.sendMessage(msg);
                    }
                }
            } finally {
                retriever.release();
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
