/*
 * Runs one frame extraction on its own thread. The constructor builds a FrameExtractor with the
 * given size and handler. run then passes it the source path, output path, start and end times and
 * the frame interval. cancel forwards to the extractor's cancel.
 */
package com.baozi.bangbangtang.post.video;

import android.os.Handler;

public class FrameCaptureThread extends Thread {

    private String sourcePath;
    private String outputPath;
    private long startTime;
    private long endTime;
    private int frameInterval;
    public static final int DEFAULT_MODE = 0;
    private FrameExtractor extractor;

    public FrameCaptureThread(int width, int height, Handler handler, String sp, String op, long st, long et, int fi)
    {
        sourcePath = sp;
        outputPath = op;
        startTime = st;
        endTime = et;
        frameInterval = fi;

        extractor = new FrameExtractor(width, height, handler);
    }

    @Override
    public void run() {
        super.run();
        extractor.extract(sourcePath, outputPath, startTime, endTime, frameInterval);
    }

    public void cancel()
    {
        if(extractor != null){
            extractor.cancel();
        }
    }

}
