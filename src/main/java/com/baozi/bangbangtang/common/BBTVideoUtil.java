/*
 * Provides media helpers for the app: thumbnails and snapshots of local videos, FFmpeg-based
 * trimming and re-encoding, MediaStore queries for images and videos, and duration text. A lazily
 * created singleton sets the shared snapshot directory and starts loading the FFmpeg binary.
 * Thumbnails, snapshots, saveBitmap and extractFrames all store their images in that directory
 * under the md5 of the source path, so one file per source acts as the cache for all of them. File
 * work runs on new threads or in FFmpeg callbacks. Many results are posted to listeners through a
 * Handler on the main looper, while others are called directly where they arise. The static
 * snapshotDir is only set by the constructor, so getInstance must run before deleteSnapshot can
 * find the directory.
 */
package com.baozi.bangbangtang.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video.Media;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.post.video.BBTVideoEditActivity;
import com.baozi.bangbangtang.post.video.SnapshotUtil;
import com.baozi.bangbangtang.post.video.ThumbnailExtractThread;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.LogUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBTVideoUtil {

    /**
     * Handler bound to the main looper. Posting listener callbacks through it runs them on the UI
     * thread even though the work happens on worker threads.
     */
    private Handler mainHandler;
    /**
     * The thumbnail extraction thread started by startRecordTimer. It is null when none exists,
     * and that is how start and stop tell whether one is running.
     */
    private ThumbnailExtractThread recordTimer;

    /**
     * Callbacks for generateThumbnail and generateSnapshot. Both report onFailed or
     * onThumbnailReady. isCache is true when the image was read back from a file rather than taken
     * from a frame just decoded in memory. onNoSource, onDurationReady, onCommandDone and
     * onSnapshotDone are only reached from the FFmpeg fallback in generateSnapshot.
     */
    public interface ThumbnailListener {

        void onNoSource(String sourcePath, String thumbnailPath);

        void onFailed(String msg, String sourcePath, String thumbnailPath);

        void onThumbnailReady(String msg, final String sourcePath, String thumbnailPath, Drawable thumb, boolean isCache);

        void onDurationReady(String msg, String sourcePath, String thumbnailPath, String durationStr, long durationLong, boolean isCache);

        void onSnapshotDone(String sourcePath, String thumbnailPath);

        void onCommandDone(String msg, String sourcePath, String thumbnailPath);
    }

    /**
     * Callback for extractFrames, called from its worker thread once for each video item that gets
     * a frame or a cached file. The path is null when saving the frame failed.
     */
    public interface MediaThumbListener {
        void onFrameExtracted(MediaItem item, String thumPath);
    }

    /**
     * Callbacks for cropVideo and compressVideo. text carries a localized status string from app
     * resources, and targetPath is whichever path each method chooses to report, as noted there.
     */
    public interface VideoEditListener {

        void onFailed(String msg, String sourcePath, String targetPath, String text);

        void onSuccess(String msg, String sourcePath, String targetPath, String text);

        void onProgress(String msg, String sourcePath, String targetPath, String text);

    }

    /**
     * Runs once, from getInstance. It sets the static snapshotDir, creates the directory if needed
     * and asks FFmpeg to load its binary. Load problems only show a toast, so construction still
     * completes.
     */
    private BBTVideoUtil() {
        // Uses external storage when it is mounted, otherwise the app cache directory. The
        // trailing slash matters because file names are appended directly to this string.
        snapshotDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : AppContext.getInstance().getCacheDir()).getAbsolutePath() + "/data/com.baozi.bangbangtang/snapshot/";
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            File cacheDir = new File(snapshotDir);
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }

            // Only the failure callback is overridden, so a successful load is silent.
            FFmpeg ffmpeg = FFmpeg.getInstance(AppContext.getInstance());
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Toast.makeText(AppContext.getInstance(), R.string.text_video_ffmpeg_load_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown when the library does not support the device. The user gets the same toast as
            // for a load failure.
            Toast.makeText(AppContext.getInstance(), R.string.text_video_ffmpeg_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds nothing beyond the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private static BBTVideoUtil instance;
    /**
     * Static, but set only in the constructor, so it is null until getInstance has run once. Every
     * path built from it ends in an md5 name or a temp_ file name.
     */
    private static String snapshotDir;

    /**
     * Builds the instance on the first call, which also sets snapshotDir and starts the FFmpeg
     * load. Later calls return the same object without locking.
     */
    public static BBTVideoUtil getInstance() {
        if (instance == null) {
            instance = new BBTVideoUtil();
        }
        return instance;
    }

    /**
     * Maps any source string to one file in snapshotDir by its md5, so the same video always hits
     * the same file. The name carries no time or size, so every kind of image saved for a source
     * shares it.
     */
    public String getSnapshotPath(String url) {
        return snapshotDir + BBTUtil.md5(url);
    }

    /**
     * Writes a JPEG at quality 70 to the md5-keyed path. It returns null for a null bitmap, a null
     * or empty url, or a file that already exists. It also returns null when writing failed, and
     * otherwise it returns the path.
     */
    public String saveBitmap(String url, Bitmap bitmap) {
        String path = null;
        if (bitmap == null || url == null || url.length() == 0)
            return path;

        String snapshotPath = getSnapshotPath(url);
        File file = new File(snapshotPath);
        if (!file.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // compress reports failure by returning false rather than throwing, so its result
                // is checked apart from the catch below.
                boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                if (!saved) {
                    // A failed compress may still have created a file. Deleting it keeps the
                    // existence checks elsewhere from treating a partial file as a cached image.
                    file.delete();
                    return path;
                }
            } catch (Exception e) {
                file.delete();
                return path;
            }
            return file.getAbsolutePath();
        }

        return path;
    }

    /**
     * First-frame thumbnail at the bitmap's own size. The time is ignored, and the zero request
     * sizes skip scaling.
     */
    public void loadThumbnail(final String sourcePath, final ThumbnailListener listener) {
        final String thumbnailPath = getSnapshotPath(sourcePath);
        generateThumbnail(sourcePath, thumbnailPath, 0, true, 0, 0, listener);
    }

    /**
     * Frame near time, in milliseconds (see getFrameAt). The cache file depends only on
     * sourcePath, so once any image for this source exists it is returned for every later time.
     */
    public void loadThumbnailAt(final String sourcePath, long time, final ThumbnailListener listener) {
        final String thumbnailPath = getSnapshotPath(sourcePath);
        generateThumbnail(sourcePath, thumbnailPath, time, false, 0, 0, listener);
    }

    /**
     * Runs on a new thread with four outcomes. A missing source gives onFailed. An existing cache
     * file is decoded and returned with isCache true. Otherwise a fresh frame is taken, either the
     * first frame or the sync frame near time, optionally scaled, written as JPEG quality 80 and
     * returned with isCache false. A null frame gives onFailed with an empty message. Every
     * listener call is posted to the main thread.
     */
    public void generateThumbnail(final String sourcePath, final String thumbnailPath, final long time, final boolean isFirstFrame, final int reqWidth, final int reqHeight, final ThumbnailListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 检查source是否存在
                if (!new File(sourcePath).exists()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed("", sourcePath, thumbnailPath);
                            }
                        }
                    });
                    return;
                }

                // 检查要生产的缩略图是否存在
                if (new File(thumbnailPath).exists()) {
                    // The cached file is read back with the 352 by 240 request that all three
                    // cached reads in this class use, whatever size the file was saved at.
                    final Bitmap bitmap = ImageHelper.decodeSampledBitmap(thumbnailPath, 352, 240);
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onThumbnailReady(null, sourcePath, thumbnailPath, new BitmapDrawable(bitmap), true);
                            }
                        }
                    });
                    return;
                }

                Bitmap bitmap = null;
                if(isFirstFrame){
                    bitmap = createVideoThumbnail(sourcePath);
                }else{
                    bitmap = getFrameAt(sourcePath, time);
                }

                if (bitmap != null) {
                    // Both sizes must be positive to scale, but only reqWidth is passed to the
                    // helper. reqHeight acts only as a switch.
                    if(reqWidth >0 && reqHeight >0) {
                        bitmap = ImageHelper.scaleBitmapToWidth(bitmap, reqWidth);
                    }

                    File file = new File(thumbnailPath);
                    FileOutputStream fos;
                    try {
                        // Checked again just before writing, so an existing file is kept rather
                        // than overwritten.
                        if (!file.exists()) {
                            fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();

                            LogUtil.logWithTag(thumbnailPath, "getVideoThumbnail imagePath");
                            LogUtil.logWithTag(time+"", "getVideoThumbnail time");
                        }
                    } catch (IOException e) {
                        // A write failure is only logged. The listener still gets the in-memory
                        // bitmap with isCache false.
                        e.printStackTrace();
                    }

                    // Copied into a final local so the posted Runnable can capture it.
                    final Bitmap b = bitmap;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onThumbnailReady(null, sourcePath, thumbnailPath, new BitmapDrawable(b), false);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed("", sourcePath, thumbnailPath);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the same path as getSnapshotPath, so snapshots and thumbnails of one source share a
     * file.
     */
    public void loadSnapshotAt(final String sourcePath, long time, final ThumbnailListener listener) {
        final String thumbnailPath = snapshotDir + BBTUtil.md5(sourcePath);

        generateSnapshot(sourcePath, thumbnailPath, time, listener);
    }

    /**
     * Works like generateThumbnail, but always seeks to time, never scales, and saves at JPEG
     * quality 100. If MediaMetadataRetriever yields no frame, FFmpeg writes one 352x240 frame into
     * thumbnailPath and the result is read back from that file. The missing-source onFailed is
     * called directly on this worker thread, unlike the cache and frame results, which are posted.
     */
    public void generateSnapshot(final String sourcePath, final String thumbnailPath, final long time, final ThumbnailListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Any exception on this thread, including one thrown by FFmpeg execute, is logged
                // and produces no listener callback.
                try {
                    // 检查source是否存在
                    if (!new File(sourcePath).exists()) {
                        if (listener != null) {
                            listener.onFailed("", sourcePath, thumbnailPath);
                        }
                        return;
                    }

                    // 检查要生产的缩略图是否存在
                    if (new File(thumbnailPath).exists()) {
                        final Bitmap bitmap = ImageHelper.decodeSampledBitmap(thumbnailPath, 352, 240);
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onThumbnailReady(null, sourcePath, thumbnailPath, new BitmapDrawable(bitmap), true);
                                }
                            }
                        });
                        return;
                    }

                    Bitmap bitmap = getFrameAt(sourcePath, time);
                    if (bitmap != null) {
                        File file = new File(thumbnailPath);
                        FileOutputStream fos;
                        try {
                            if (!file.exists()) {
                                fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final Bitmap b = bitmap;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onThumbnailReady(null, sourcePath, thumbnailPath, new BitmapDrawable(b), false);
                                }
                            }
                        });
                    } else {

                        // Arguments are passed one by one, so sourcePath may contain spaces.
                        String[] command = new String[]{"-ss", formatPreciseTime(time), "-i", sourcePath, "-y", "-f", "image2", "-vframes", "1", "-s", "352x240", thumbnailPath};
                        // -ss placed before -i seeks the input before decoding. -y overwrites any
                        // file at thumbnailPath, -vframes 1 writes a single image and -s sets the
                        // 352x240 size.
                        FFmpeg.getInstance(AppContext.getInstance()).execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                            @Override
                            public void onFailure(final String msg) {
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onFailed(msg, sourcePath, thumbnailPath);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final String msg) {

                                // Progress lines include the input information. A line such as
                                // "Duration: 00:01:23.45, start: 0.000000" is cut at the first
                                // comma and stripped of the label and spaces to "00:01:23.45". It
                                // is then split at the dot, and the first part at colons into 0, 1
                                // and 23. That gives 83 seconds and the text "01:23".
                                if (msg != null && msg.contains("Duration:")) {
                                    String[] args = msg.split(",");
                                    if (args.length > 0) {
                                        String match = args[0].replaceAll("Duration:", "").replaceAll(" ", "");
                                        args = match.split("\\.");
                                        // These defaults stay when the text does not split into
                                        // exactly two parts at the dot or three at colons. A
                                        // non-numeric field makes Integer.valueOf throw
                                        // NumberFormatException.
                                        String durationStr = "--:--";
                                        long durationLong = 0;
                                        if (args.length == 2) {
                                            args = args[0].split(":");
                                            if (args.length == 3) {
                                                int hour = Integer.valueOf(args[0]);
                                                int minute = Integer.valueOf(args[1]);
                                                int second = Integer.valueOf(args[2]);
                                                durationLong = hour * 60 * 60 + minute * 60 + second;
                                                durationStr = formatDuration(durationLong);
                                            }
                                        }

                                        // The formatted text, or "--:--" when parsing failed, is
                                        // stored per source path through SettingsStore.
                                        SettingsStore.getInstance().saveVideoDuration(sourcePath, durationStr);

                                        final String str = durationStr;
                                        final long l = durationLong;
                                        mainHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onDurationReady(msg, sourcePath, thumbnailPath, str, l, true);
                                                }
                                            }
                                        });
                                    }
                                }

                                // Called directly for every progress line, not only the duration
                                // line.
                                if (listener != null) {
                                    listener.onCommandDone(msg, sourcePath, thumbnailPath);
                                }
                            }

                            @Override
                            public void onSuccess(final String msg) {
                                // The written file is decoded on a fresh thread and then delivered
                                // on the main thread with isCache true, since it comes from disk.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final Bitmap bitmap = ImageHelper.decodeSampledBitmap(thumbnailPath, 352, 240);
                                        mainHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onThumbnailReady(msg, sourcePath, thumbnailPath, new BitmapDrawable(bitmap), true);
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }

                            @Override
                            public void onStart() {
                                // The command start is passed on as onNoSource. This point is
                                // reached only after the in-process frame grab returned nothing.
                                if (listener != null) {
                                    listener.onNoSource(sourcePath, thumbnailPath);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // onFinish is passed on as onSnapshotDone and called directly.
                                if (listener != null) {
                                    listener.onSnapshotDone(sourcePath, thumbnailPath);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                	LogUtil.logDefault("getVideoSnapshot command failed");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Cuts the span from fromTime to toTime, in milliseconds, by copying the video and audio
     * streams without re-encoding. The output goes to snapshotDir/temp_cropped_<md5 of source>.mp4
     * rather than to targetPath. onSuccess reports that temp path, while onProgress and onFailed
     * report targetPath. All callbacks are posted to the main thread.
     */
    public void cropVideo(final String sourcePath, final String targetPath, long fromTime, long toTime, final VideoEditListener listener) {
        String tempOuputPath = BBTVideoUtil.snapshotDir + "temp_cropped_" + BBTUtil.md5(sourcePath) + ".mp4";
        // This string form is only logged. The array below is what runs.
        String command = "-y -ss " + formatPreciseTime(fromTime) + " -t " + formatPreciseTime(toTime - fromTime) + " -i " + sourcePath + " -vcodec copy -acodec copy " + tempOuputPath;
        LogUtil.logWithTag(command, "cropVideoTransToMp4");
        // Kept final for the anonymous handler. Example: fromTime 2000 and toTime 7500 run with
        // -ss 00:00:2.00 and -t 00:00:5.50, keeping 5.5 seconds.
        final String outputPath = tempOuputPath;
        // Arguments are passed one by one, so sourcePath may contain spaces.
        String[] cmd = new String[]{"-y", "-ss", formatPreciseTime(fromTime), "-t", formatPreciseTime(toTime - fromTime), "-i", sourcePath, "-vcodec", "copy", "-acodec", "copy", tempOuputPath};

        try{
            FFmpeg.getInstance(AppContext.getInstance()).execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(final String msg) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(msg, sourcePath, outputPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_success));
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final String msg) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(msg, sourcePath, targetPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_crop));
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(final String msg) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(msg, sourcePath, targetPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_failed));
                            }
                        }
                    });
                }
            });
        }catch(Exception e){
            // If execute throws, the failure is still posted to the listener, with an empty
            // message.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed("", sourcePath, targetPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_failed));
                    }
                }
            });
        }
    }

    /**
     * Re-encodes with libx264 into snapshotDir/temp_output_<md5 of source>.mp4. The scale and crop
     * filters are chosen from the source size and rotation, as traced in each branch below. Every
     * listener call here is made directly rather than through mainHandler, and all of them report
     * the temp output path.
     */
    public void compressVideo(final String sourcePath, final VideoEditListener listener) {
        String tempOuputPath = BBTVideoUtil.snapshotDir + "temp_output_" + BBTUtil.md5(sourcePath) + ".mp4";
        // Default command, used as is when getVideoSize returns null: a plain scale to 960x540.
        String command = "-y -i " + sourcePath + " -vf scale=960:540 -vcodec libx264 "+ tempOuputPath;

        int videoWidth;
        int videoHeight;
        VideoSize videoSize = getVideoSize(sourcePath);
        String cropMeta = "";
        if(videoSize != null){
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;

            // Both sides are below 960x540, so there is no scaling, only a crop when the height
            // exceeds 4/3 of the width. For 360x500 the ratio is 1.39, above 1.33, so the target
            // height is about 480. The filter divides ih by about 1.042 and 25, keeping 360x480
            // starting 20 rows down. A missing size arrives as 0x0. 0/0 gives NaN, which fails the
            // comparison, so no filter is added.
            if(videoWidth <960 && videoHeight < 540){
                float division = 4/(float)3;
                float ratio = (float)videoHeight/videoWidth;
                if(ratio > division){
                    // 高宽比大于4:3时裁剪
                    float height = videoWidth*division;
                    cropMeta = " -vf crop=iw:ih/"+videoHeight/height+":0:ih/"+videoHeight/(videoHeight-height);
                }

                command = "-y -i " + sourcePath + cropMeta + " -vcodec libx264 "+ tempOuputPath;
                LogUtil.logWithTag("videoWidth=" + videoWidth + ",videoHeight=" + videoHeight, "compressVideoToMp4_crop");
                LogUtil.logWithTag("command=" + command, "compressVideoToMp4_crop");

            }else if(videoWidth > 960 && videoHeight > 540){
                int width;
                int height;
                float division1 = 540/(float)960;
                float division2 = videoHeight/(float)videoWidth;
                if(division2 > division1){
                    width = (int) (540/(float)videoHeight*videoWidth);
                    height = 540;
                }else{
                    width = 960;
                    height = (int) (960/(float)videoWidth*videoHeight);
                }

                // A metadata rotation of 90 or 270 swaps the target sides before the crop check.
                // For 1920x1080 rotated 90 the scale becomes 540:960. 960/540 is 1.78, above 1.33,
                // so the target height is about 720 and the crop keeps 540x720 starting 240 rows
                // down.
                int videoRotation = getVideoRotation(sourcePath);
                if(videoRotation == 90 || videoRotation == 270){
                    int exchange = width;
                    width = height;
                    height = exchange;
                }

                cropMeta = " -vf scale="+width+":"+height;

                float division = 4/(float)3;
                float ratio = (float)height/width;
                if(ratio > division){
                    float targetHeight = width*division;
                    cropMeta += ",crop=iw:ih/"+height/targetHeight+":0:ih/"+height/(height-targetHeight);
                }

                command = "-y -i " + sourcePath + cropMeta + " -vcodec libx264 "+ tempOuputPath;
                LogUtil.logWithTag("videoWidth=" + width + ",videoHeight=" + height, "compressVideoToMp4_crop");
                LogUtil.logWithTag("command=" + command, "compressVideoToMp4_crop");

            }else if(videoWidth > 960){
                int targetWidth = 960;
                float scaleFactor = targetWidth/(float)videoWidth;
                int targetHeight = (int) (scaleFactor * videoHeight);

                int videoRotation = getVideoRotation(sourcePath);
                if(videoRotation == 90 || videoRotation == 270){
                    int exchange = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = exchange;
                }

                cropMeta = " -vf scale="+targetWidth+":"+targetHeight;

                float division = 4/(float)3;
                float ratio = (float)targetHeight/targetWidth;
                if(ratio > division){
                    float height = targetWidth*division;
                    cropMeta += ",crop=iw:ih/"+targetHeight/height+":0:ih/"+targetHeight/(targetHeight-height);
                }

                command = "-y -i " + sourcePath + cropMeta + " -vcodec libx264 "+ tempOuputPath;
                LogUtil.logWithTag("videoWidth=" + targetWidth + ",videoHeight=" + targetHeight, "compressVideoToMp4_crop");
                LogUtil.logWithTag("command=" + command, "compressVideoToMp4_crop");

            }else if(videoHeight > 540){
                int targetHeight = 540;
                float scaleFactor = targetHeight/(float)videoHeight;
                int targetWidth = (int) (scaleFactor * videoWidth);

                int videoRotation = getVideoRotation(sourcePath);
                if(videoRotation == 90 || videoRotation == 270){
                    int exchange = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = exchange;
                }

                cropMeta = " -vf scale="+targetWidth+":"+targetHeight;

                float division = 4/(float)3;
                float ratio = (float)targetHeight/targetWidth;
                if(ratio > division){
                    float height = targetWidth*division;
                    cropMeta += ",crop=iw:ih/"+targetHeight/height+":0:ih/"+targetHeight/(targetHeight-height);
                }
                command = "-y -i " + sourcePath + cropMeta + " -vcodec libx264 "+ tempOuputPath;
                LogUtil.logWithTag("videoWidth=" + targetWidth + ",videoHeight=" + targetHeight, "compressVideoToMp4_crop");
                LogUtil.logWithTag("command=" + command, "compressVideoToMp4_crop");
            }else{
                int targetWidth = 960;
                int targetHeight = 540;

                int videoRotation = getVideoRotation(sourcePath);
                if(videoRotation == 90 || videoRotation == 270){
                    int exchange = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = exchange;
                }

                cropMeta = " -vf scale="+targetWidth+":"+targetHeight;

                float division = 4/(float)3;
                float ratio = (float)targetHeight/targetWidth;
                if(ratio > division){
                    float height = targetWidth*division;
                    cropMeta += ",crop=iw:ih/"+targetHeight/height+":0:ih/"+targetHeight/(targetHeight-height);
                }
                command = "-y -i " + sourcePath + cropMeta + " -vcodec libx264 "+ tempOuputPath;
                LogUtil.logWithTag("videoWidth=" + targetWidth + ",videoHeight=" + targetHeight, "compressVideoToMp4_crop");
                LogUtil.logWithTag("command=" + command, "compressVideoToMp4_crop");
            }


        }


        final String outputPath = tempOuputPath;
        // sourcePath is passed as one argument. The rest of the command is split on single
        // spaces, so the output path must not contain spaces.
        String[] rest = command.substring(("-y -i " + sourcePath).length()).trim().split(" ");
        // Every command built above starts with "-y -i " plus sourcePath, so cutting that prefix
        // leaves only the filters and the output. For "-vf scale=960:540 -vcodec libx264 out.mp4"
        // the final array is -y, -i, the source, -vf, scale=960:540, -vcodec, libx264, out.mp4.
        String[] cmd = new String[rest.length + 3];
        cmd[0] = "-y";
        cmd[1] = "-i";
        cmd[2] = sourcePath;
        System.arraycopy(rest, 0, cmd, 3, rest.length);

        try{
            FFmpeg.getInstance(AppContext.getInstance()).execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String msg) {
                    if (listener != null) {
                        listener.onSuccess(msg, sourcePath, outputPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_success));
                    }
                }

                @Override
                public void onProgress(String msg) {
                    if (listener != null) {
                        listener.onProgress(msg, sourcePath, outputPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_codec));
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(String msg) {
                    if (listener != null) {
                        listener.onFailed(msg, sourcePath, outputPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_failed));
                    }
                }
            });
        }catch(Exception e){
            // If execute throws, onFailed is called directly with an empty message.
            if (listener != null) {
                listener.onFailed("", sourcePath, outputPath, AppContext.getInstance().getString(R.string.text_video_edit_trans_video_failed));
            }
        }
    }

    /**
     * Lists videos from MediaStore external storage, newest modification first. A non-empty dir
     * limits results to paths that start with it, through a LIKE prefix match in which % and _
     * inside dir also act as wildcards. Returns an empty list when the query gives no cursor.
     */
    public static List<MediaItem> queryVideos(String dir) {
        List<MediaItem> videos = new ArrayList<MediaItem>();

        ContentResolver mContentResolver = AppContext.getInstance().getContentResolver();
        // 视频的url
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        // 查询的列
        String[] projection = {Media.DISPLAY_NAME, Media.DURATION, Media.SIZE, Media.DATA, Media.ARTIST, Media.WIDTH, Media.HEIGHT, Media.DATE_MODIFIED};
        String where = null;
        String[] paras = null;
        // 如果传进来要查询的文件夹
        if (dir != null && dir.length() > 0) {
            where = Media.DATA + " like ?";
            paras = new String[]{dir + "%"};
        }
        Cursor cursor = mContentResolver.query(mImageUri, projection, where, paras, Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            // Column indexes are looked up on each row from the projection above, and every row
            // becomes a MediaItem marked as a video.
            while (cursor.moveToNext()) {
                MediaItem file = new MediaItem();
                file.name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
                file.duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                file.size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                file.path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                file.artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
                file.width = cursor.getInt(cursor.getColumnIndex(Media.WIDTH));
                file.height = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT));
                file.dateModified = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED));
                file.isVideo = true;
                videos.add(file);
            }
            cursor.close();
        }

        return videos;
    }

    /**
     * Does the same as queryVideos for images. Duration and artist are not queried and stay at
     * their defaults of 0 and null, and each item is marked isVideo false.
     */
    public static List<MediaItem> queryImages(String dir) {
        List<MediaItem> images = new ArrayList<MediaItem>();

        ContentResolver mContentResolver = AppContext.getInstance().getContentResolver();
        // 照片的url
        Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
        // 查询的列
        String[] projection = {Images.Media.DISPLAY_NAME, Images.Media.SIZE, Images.Media.DATA, Images.Media.WIDTH, Images.Media.HEIGHT, Images.Media.DATE_MODIFIED};
        String where = null;
        String[] paras = null;
        // 如果传进来要查询的文件夹
        if (dir != null && dir.length() > 0) {
            where = Images.Media.DATA + " like ?";
            paras = new String[]{dir + "%"};
        }
        Cursor cursor = mContentResolver.query(mImageUri, projection, where, paras, Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaItem file = new MediaItem();
                file.name = cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME));
                file.size = cursor.getLong(cursor.getColumnIndex(Images.Media.SIZE));
                file.path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                file.width = cursor.getInt(cursor.getColumnIndex(Images.Media.WIDTH));
                file.height = cursor.getInt(cursor.getColumnIndex(Images.Media.HEIGHT));
                file.dateModified = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_MODIFIED));
                file.isVideo = false;
                images.add(file);
            }
            cursor.close();
        }

        return images;
    }

    /**
     * Merges the two lists, each already sorted by dateModified in descending order, into one
     * descending list in linear time. medias starts as a copy of images with the videos appended,
     * only to get the right size. The merge then overwrites it from the back, taking the smaller
     * date at each step. medias is a separate list, so overwriting it leaves images and videos
     * intact for reading.
     */
    public static List<MediaItem> queryMedia(String dir) {
        List<MediaItem> images = queryImages(dir);
        List<MediaItem> videos = queryVideos(dir);
        List<MediaItem> medias = new ArrayList<MediaItem>(images);
        medias.addAll(videos);

        int index1 = videos.size() - 1;
        int index2 = images.size() - 1;
        int index = videos.size() + images.size() - 1;
        while (index1 >= 0 && index2 >= 0) {
            // On equal dates the video goes later, so images come first among ties. Example:
            // images dated 5 and 2 with videos dated 4 and 1 fill positions 3, 2 and 1 with 1, 2
            // and 4, and the leftover loop puts 5 at position 0.
            if (videos.get(index1).dateModified <= images.get(index2).dateModified) {
                medias.set(index--, videos.get(index1--));
            } else {
                medias.set(index--, images.get(index2--));
            }
        }
        // At most one of these two loops runs. It copies what remains of the list that was not
        // used up.
        while (index1 >= 0) {
            medias.set(index--, videos.get(index1--));
        }
        while (index2 >= 0) {
            medias.set(index--, images.get(index2--));
        }

        return medias;
    }

    /**
     * Gives each video item a thumbnail path on a new thread. An existing cache file is reused.
     * Otherwise the sync frame closest to 1 microsecond is scaled to width 480 and saved through
     * saveBitmap at quality 70. Null items, items without a path and images are skipped. The
     * listener is called on this worker thread.
     */
    public void extractFrames(final List<MediaItem> medias, final MediaThumbListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (MediaItem media : medias) {
                    if (media == null || media.path == null || !media.isVideo) {
                        continue;
                    }
                    String thumbnailPath = getSnapshotPath(media.path);
                    File file = new File(thumbnailPath);
                    if (!file.exists()) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(media.path);
                            Bitmap bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (bitmap != null) {
                                bitmap = ImageHelper.scaleBitmapToWidth(bitmap, 480);
                                // saveBitmap returns null when it fails, and then both
                                // thumbPathCustom and the listener get null.
                                thumbnailPath = saveBitmap(media.path, bitmap);

                                LogUtil.logWithTag(thumbnailPath, "BBTVideoExtractFrameAsyncUtil thumbnail");

                                media.thumbPathCustom = thumbnailPath;
                                if (listener != null) {
                                    listener.onFrameExtracted(media, thumbnailPath);
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one item is logged and the loop moves on, so that item
                            // gets no callback.
                            e.printStackTrace();
                        } finally {
                            try {
                                // Released in finally so each retriever is freed even when
                                // setDataSource throws.
                                mmr.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        media.thumbPathCustom = thumbnailPath;
                        if (listener != null) {
                            listener.onFrameExtracted(media, thumbnailPath);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reads a whole file into one buffer sized from available(). If opening or reading throws, it
     * returns a zero-length array.
     */
    public static byte[] readFileBytes(String path){
        byte[] buffer = new byte[0];
        try {
            FileInputStream fis = new FileInputStream(path);
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Reads the rotation tag, degrees as text such as "90", from the video. Any failure or a
     * missing tag gives 0, which compressVideo treats as no swap.
     */
    public int getVideoRotation(String sourcePath){
        int rotation = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            if (retr == null) {
                retr = new MediaMetadataRetriever();
            }
            retr.setDataSource(sourcePath);
            final String degrees = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (degrees != null) {
                rotation = Integer.valueOf(degrees);
            }
        } catch (Exception ex) {
        } finally {
            if (retr != null) {
                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rotation;
    }

    /**
     * Returns width and height from the metadata, or null when the source cannot be opened or a
     * value is not a number. A missing key leaves that side at 0, which sends compressVideo into
     * its smallest-size branch.
     */
    public VideoSize getVideoSize(String sourcePath){
        VideoSize videoSize = null;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(sourcePath);

            videoSize = new VideoSize();
            final String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null) {
                videoSize.width = Integer.valueOf(width);
            }
            if (height != null) {
                videoSize.height = Integer.valueOf(height);
            }
        } catch (Exception ex) {
            videoSize = null;
        } finally {
            if (retr != null) {
                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return videoSize;
    }


    /**
     * 生成视频缩略图，缩放到512x384
     */
    public Bitmap createVideoThumbnail(String filePath) {
        // MINI_KIND asks the platform for a small frame. OPTIONS_RECYCLE_INPUT recycles that
        // intermediate bitmap once the centered result is made, and a null from the platform is
        // returned as is.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
        return bitmap == null ? bitmap : ThumbnailUtils.extractThumbnail(bitmap, 512, 384, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }


    /**
     * time is in milliseconds. It is multiplied by 1000 because getFrameAtTime takes microseconds,
     * so 2500 asks for the sync frame closest to 2,500,000 microseconds. Any failure returns null,
     * which callers use to choose their fallback.
     */
    public Bitmap getFrameAt(String path, long time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            long millis = time * 1000;
            bitmap = retr.getFrameAtTime(millis, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
        } finally {
            if (retr != null) {
                try {
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Deletes every file directly inside snapshotDir, which holds the cached images and the
     * temp_cropped_ and temp_output_ videos. If snapshotDir is still null, new File throws
     * NullPointerException, and the catch below swallows it.
     */
    public static void deleteSnapshot() {
        // 清除视频截图
        try {
            File cacheDir = new File(snapshotDir);
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the METADATA_KEY_DURATION text, the length in milliseconds as a decimal string. A
     * null source skips setDataSource, and any exception gives null.
     */
    public static String getDurationText(String source) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            if (null != source) {
                retr.setDataSource(source);
            }
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses "MM:SS" or "HH:MM:SS" into seconds, so "01:23" gives 83 and "1:02:05" gives 3725.
     * Null, empty input or any other field count gives 0. A non-numeric field makes
     * Integer.valueOf throw NumberFormatException, and that includes the "--:--" that
     * formatDuration returns for zero.
     */
    public static long parseDuration(String durationStr) {
        long duration = 0;
        if (durationStr == null || durationStr.length() == 0) {
            return duration;
        }

        String[] args = durationStr.split(":");
        if (args.length == 3) {
            int hour = Integer.valueOf(args[0]);
            int minute = Integer.valueOf(args[1]);
            int second = Integer.valueOf(args[2]);
            duration = hour * 60 * 60 + minute * 60 + second;
        } else if (args.length == 2) {
            int minute = Integer.valueOf(args[0]);
            int second = Integer.valueOf(args[1]);
            duration = minute * 60 + second;
        }

        return duration;
    }

    /**
     * Turns milliseconds into HH:MM:SS.ss, e.g. 83450 gives "00:01:23.45". A dot is always used as
     * the decimal separator.
     */
    public static String formatPreciseTime(long timeMs) {
        // 毫秒转成时间
        double second = timeMs / 1000.0;
        // The cast applies to second before the division, so this divides whole seconds as
        // integers: 3725.5 seconds gives hour 1.
        int hour = (int) second / 3600;
        int minute = (int) (second % 3600) / 60;
        float sec = (float) ((second % 3600) % 60);
        // The width 2 in %02.2f is shorter than any formatted seconds value, so seconds under 10
        // carry no leading zero: 65000 gives "00:01:5.00".
        return String.format(Locale.US, "%02d:%02d:%02.2f", hour, minute, sec);
    }

    /**
     * 将秒数化为指定的格式
     *
     * @param duration 视频总长
     * @return 格式化时间
     */
    public static String formatDuration(long duration) {
        // 83 gives "01:23", and 3725, which reaches an hour, gives "01:02:05". Zero or a negative
        // value gives "--:--".
        String formatStr = "--:--";
        if (duration > 0) {
            int hour = (int) (duration / 3600);
            int minute = (int) (duration % 3600 / 60);
            int second = (int) (duration % 3600 % 60);
            if (hour > 0) {
                formatStr = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                formatStr = String.format("%02d:%02d", minute, second);
            }
        }
        return formatStr;
    }

    /**
     * Starts one ThumbnailExtractThread that writes to SnapshotUtil's directory, and while one
     * exists further calls do nothing. Its first two arguments come from BBTVideoEditActivity's
     * static getters, and 18000L is passed on unchanged.
     */
    public void startRecordTimer(){
        if(recordTimer == null){
            int maxCount = BBTVideoEditActivity.getThumbnailItemWidth();
            int timeSpan = BBTVideoEditActivity.getRangeLayoutHeight();
            String dir = SnapshotUtil.getSnapshotDir(AppContext.getInstance());
            recordTimer = new ThumbnailExtractThread(maxCount, timeSpan, dir, 18000L);
            recordTimer.start();
        }
    }

    /**
     * Cancels the thread and clears the field, so the next startRecordTimer creates a fresh one.
     */
    public void stopRecordTimer(){
        if(recordTimer != null){
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Plain holder filled by getVideoSize. A side is 0 when its metadata key was missing.
     */
    public static class VideoSize{
        public int width;
        public int height;
    }

    /**
     * A picture or video row from MediaStore that can be written to a Parcel or serialized. The
     * queries fill it, and thumbPathCustom is set by extractFrames.
     */
    public static class MediaItem implements Parcelable, Serializable {

        // 自定义缩略图路径
        public String thumbPathCustom;
        // 文件名称
        public String name;
        // 媒体文件的时长
        public long duration;
        // 文件的大小
        public long size;
        // 文件的路径
        public String path;
        /**
         * Only queryVideos sets this, so it stays null for images.
         */
        public String artist;

        // 图片或视频的宽
        public int width;
        // 图片或视频的高
        public int height;
        // 文件修改时间
        public long dateModified;

        // 是否是视频
        public boolean isVideo = true;

        public MediaItem() {
        }


        /**
         * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering
         * a field means changing both together. The boolean travels as a byte, where nonzero means
         * true.
         */
        protected MediaItem(Parcel in) {
            thumbPathCustom = in.readString();
            name = in.readString();
            duration = in.readLong();
            size = in.readLong();
            path = in.readString();
            artist = in.readString();
            width = in.readInt();
            height = in.readInt();
            dateModified = in.readLong();
            isVideo = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thumbPathCustom);
            dest.writeString(name);
            dest.writeLong(duration);
            dest.writeLong(size);
            dest.writeString(path);
            dest.writeString(artist);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeLong(dateModified);
            dest.writeByte((byte) (isVideo ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        /**
         * Parcelable uses this to rebuild single items and arrays of them from a Parcel.
         */
        public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
            public MediaItem createFromParcel(Parcel source) {
                return new MediaItem(source);
            }

            public MediaItem[] newArray(int size) {
                return new MediaItem[size];
            }
        };

    }

}
