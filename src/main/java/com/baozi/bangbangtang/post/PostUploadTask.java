/*
 * Uploads the media of one post on its own thread and reports progress and failure to a
 * PostStateListener. The path depends on postData.dataType: 3 uploads one video, 4 uploads a
 * review look's main picture or video and then its pictures, 1 uploads each look picture, and 2
 * uploads a course cover and its step pictures. Each path first fetches an upload token, and every
 * fetch overwrites uploadToken. Uploads finish in callbacks, so run can return while work is still
 * going on. Keys and zone ids are written back into the PostData objects, and failures found here
 * are reported as STATE_CANCEL.
 */
package com.baozi.bangbangtang.post;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.model.CourseStepParam;
import com.baozi.bangbangtang.model.InputMediaItem;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.PostCourseData;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostMulitLookData;
import com.baozi.bangbangtang.model.PostReviewLook;
import com.baozi.bangbangtang.model.PostVideoData;
import com.baozi.bangbangtang.newhomepage.AsyncPostView;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostUploadTask extends Thread {

    private PostData postData;
    /**
     * Latest token from any fetch. Each token callback in this class overwrites it.
     */
    private String uploadToken;
    private String postId;
    private int retryCount = 0;
    private PostStateListener listener;
    private AsyncPostView homeCallback;

    /**
     * State names passed to onPostStateChanged. This class itself only sends STATE_CANCEL; any
     * other state that reaches the listener is forwarded from the PostTaskManager callback in
     * submitPicture.
     */
    public static final String STATE_STAND="post_stand";
    public static final String STATE_START="post_start";
    public static final String STATE_FINISH="post_finish";
    public static final String STATE_CANCEL="post_cancel";

    /**
     * Does nothing until run. setListener should be called before start so that onPostStarted and
     * the later events are delivered.
     */
    public PostUploadTask(PostData sendData, String sendId) {
        postData = sendData;
        postId = sendId;
    }

    @Override
    public void run() {

        // A null post ends the thread with no event at all, not even onPostStarted.
        if (postData == null) {
            return;
        }

        if (listener != null) {
            listener.onPostStarted(postId, postData);
        }

        // Type 3 is a single video and uses fetchLookUploadToken rather than fetchUploadToken.
        if (postData.dataType == 3) {
            BBTUploadPicManager.getInstance().fetchLookUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
                @Override
                public void onToken(String token) {
                    if (!TextUtils.isEmpty(token)) {
                        uploadToken = token;
                        final PostVideoData videoData = postData.videoData;
                        // A null videoData ends the token callback here with no further event.
                        if (videoData != null) {
                            // A video that already has a zone id reports full progress here and
                            // is not uploaded again.
                            if (!TextUtils.isEmpty(videoData.videoZoneId)) {
                                if (listener != null) {
                                    listener.onPostProgress(postId, postData, 1);
                                }
                            } else if(!TextUtils.isEmpty(videoData.videoPath)) {
                                // Progress from uploadVideo goes to onPostProgress unscaled. On
                                // success the returned key is stored as videoZoneId before 1 is
                                // reported.
                                uploadVideo(videoData.videoPath, uploadToken, new VideoUploadCallback() {
                                    @Override
                                    public void onVideoSuccess(String videoPath, String fKey) {
                                        videoData.videoZoneId = fKey;
                                        if (listener != null) {
                                            listener.onPostProgress(postId, postData, 1);
                                        }
                                    }

                                    @Override
                                    public void onVideoProgress(String videoPath, float progress) {
                                        if (listener != null) {
                                            listener.onPostProgress(postId, postData, progress);
                                        }
                                    }

                                    @Override
                                    public void onVideoFailure(String videoPath) {
                                        if (listener != null) {
                                            listener.onPostStateChanged(postId, STATE_CANCEL);
                                        }
                                    }
                                });
                            } else {
                                // With neither a zone id nor a local path there is nothing to
                                // upload, so the post is cancelled.
                                if (listener != null) {
                                    listener.onPostStateChanged(postId, STATE_CANCEL);
                                }
                            }
                        }


                    } else {
                        if (listener != null) {
                            listener.onPostStateChanged(postId, STATE_CANCEL);
                        }

                    }
                }
            });
        } else if (postData.dataType == 4) {
            // Type 4 fetches its own tokens inside uploadReviewLook: one for the main media and
            // another for the picture list.
            final PostReviewLook goodItemData = postData.goodItemData;
            if (goodItemData != null && goodItemData.mainMedia != null) {
                uploadReviewLook(goodItemData);
            } else {
                if (listener != null) {
                    listener.onPostStateChanged(postId, STATE_CANCEL);
                }
            }
        } else {

            // Types 1 and 2 share one picture token. Any other type still fetches a token but then
            // uploads nothing.
            BBTUploadPicManager.getInstance().fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
                @Override
                public void onToken(String token) {
                    if (!TextUtils.isEmpty(token)) {
                        uploadToken = token;
                        switch (postData.dataType) {
                            case 1:
                                final PostMulitLookData mulitLookData = postData.mulitLookData;
                                if (mulitLookData != null && mulitLookData.multiLookList != null) {
                                    // Counting first lets every submitted picture carry the final
                                    // total, which onPictureUploaded receives.
                                    int count = 0;
                                    for (LookItem item : mulitLookData.multiLookList) {
                                        if (item != null) {
                                            count++;
                                        }
                                    }
                                    for (int index = 0; index < mulitLookData.multiLookList.size(); index++) {
                                        LookItem item = mulitLookData.multiLookList.get(index);
                                        if (item != null) {
                                            // count skips null entries, and index is the list
                                            // position. For [a, null, b], count is 2 and the
                                            // uploads carry indices 0 and 2.
                                            submitPicture(item.mPicPath, count, index, uploadToken);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                final PostCourseData courseData = postData.courseData;
                                if (courseData != null) {
                                    // The total counts the cover when it has a path, plus each
                                    // non-null step that has a picture path. Steps without a
                                    // picture path are neither counted nor uploaded.
                                    int count = 0;
                                    if (!TextUtils.isEmpty(courseData.coverPicPath)) {
                                        count++;
                                    }
                                    if (courseData.stepList != null) {
                                        for (CourseStepParam step : courseData.stepList) {
                                            if (step != null && !TextUtils.isEmpty(step.picPath)) {
                                                count++;
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(courseData.coverPicPath)) {
                                        // The cover always takes index 0, so step indices are
                                        // shifted up by one when a cover exists.
                                        submitPicture(courseData.coverPicPath, count, 0, uploadToken);
                                    }
                                    if (courseData.stepList != null) {
                                        for (CourseStepParam step : courseData.stepList) {
                                            if (step != null && !TextUtils.isEmpty(step.picPath)) {
                                                // Indices follow list positions, not upload order.
                                                // With a cover and steps [pic, none, pic], the count
                                                // is 3 and the indices are 0, 1 and 3; without the
                                                // cover, the count is 2 and the indices are 0 and 2.
                                                // indexOf returns the first equal step, so a
                                                // repeated step gets the first one's index.
                                                int index = courseData.stepList.indexOf(step);
                                                if (!TextUtils.isEmpty(courseData.coverPicPath)) {
                                                    index++;
                                                    submitPicture(step.picPath, count, index, uploadToken);
                                                }
                                                else {
                                                    submitPicture(step.picPath, count, index, uploadToken);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (listener != null) {
                            listener.onPostStateChanged(postId, STATE_CANCEL);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hands one picture to PostTaskManager as a PhotoUploadThread carrying this post's id, the
     * token, the path and the list index. Its progress is forwarded to the listener with the total
     * attached, and its state strings are passed through unchanged.
     */
    private void submitPicture(String picPath, final int totalCount, final int index, String token) {
        PhotoUploadThread thread = new PhotoUploadThread(postId, token, picPath, index, postData);
        PostTaskManager.getInstance().executeSubmitTask(thread, new PostTaskManager.PostStateListener() {
            @Override
            public void onProgress(String sendId, String token, int uploadedIndex, PostData sendData) {
                if (listener != null) {
                    listener.onPictureUploaded(sendId, totalCount, token, uploadedIndex, sendData);
                }
            }

            @Override
            public void onState(String sendId, String state) {
                if (listener != null) {
                    listener.onPostStateChanged(sendId, state);
                }
            }
        });
    }

    /**
     * Compresses the video with BBTVideoUtil first and then uploads the compressed file. The
     * callback gets progress from compression and then from the upload, and one success or failure
     * once the upload answers or compression fails.
     */
    private void uploadVideo(final String videoPath, final String token, final VideoUploadCallback callback) {
        BBTVideoUtil.getInstance().compressVideo(videoPath, new BBTVideoUtil.VideoEditListener() {
            @Override
            public void onSuccess(String tag, String cmd, final String outputPath, String env) {
                final String cmdPath = cmd;
                // The compressed output is read fully into memory before the upload starts.
                BBTUploadPicManager.getInstance().uploadVideo(BBTVideoUtil.readFileBytes(outputPath), token, new BBTUploadPicManager.UploadCallback() {
                                    @Override
                                    public void onResult(Boolean ok, String key) {
                                        if(ok) {
                                            if (callback != null) {
                                                callback.onVideoSuccess(videoPath, key);
                                            }
                                        }
                                        else{
                                            if (callback != null) {
                                                callback.onVideoFailure(videoPath);
                                            }
                                        }
                                        // Both paths are deleted after either result. A path with
                                        // no file behind it is skipped.
                                        deleteFile(cmdPath);
                                        deleteFile(outputPath);
                                    }

                                    @Override
                                    public void onProgress(String key, double percent) {
                                        if (callback != null) {
                                            // Upload progress is reported as a fixed 0.95,
                                            // whatever percent the manager passes in.
                                            callback.onVideoProgress(videoPath, 0.95f);
                                        }
                                    }
                                }
                );
            }

            @Override
            public void onFailed(String tag, String cmd, String outputPath, String env) {
                LogUtil.logWithTag(tag,"onFailure");

                // On compression failure any partial output is removed, errors while deleting are
                // ignored, and the failure is reported.
                try {
                    File outFile = new File(outputPath);
                    if(outFile.exists()){
                        outFile.delete();
                    }
                }
                catch (Exception e){

                }
                if (callback != null) {
                    callback.onVideoFailure(videoPath);
                }
            }

            @Override
            public void onProgress(String tag, String cmd, String outputPath, String env) {
                // Reads the elapsed time from a "time=HH:MM:SS" part of the progress text. A part
                // that does not split into exactly three fields on ':' is ignored.
                if (tag.indexOf("time=") != -1) {
                    String[] tempArr = tag.split(" ");
                    for (String temp : tempArr) {
                        if (temp != null && temp.length() > 0) {
                            if (temp.indexOf("time=") != -1) {
                                temp = temp.replaceAll("time=", "");
                                temp = temp.replaceAll(" ", "");
                                String[] split10S = temp.split(":");
                                if (split10S.length == 3) {
                                    // Float.valueOf throws NumberFormatException for a field that
                                    // is not a number, and nothing here catches it.
                                    float h = Float.valueOf(split10S[0]).floatValue();
                                    float m = Float.valueOf(split10S[1]).floatValue();
                                    float s = Float.valueOf(split10S[2]).floatValue();
                                    float totalTime = (h * 60 * 60 + m * 60 + s);
                                    // Seconds are divided by 10 and then by 1.2. For example,
                                    // "time=00:00:06.00" gives 6 s, then 0.6, then 0.5; 10 s gives
                                    // about 0.83, still under the 0.95 sent during the upload.
                                    double percent = totalTime / 10;
                                    LogUtil.logWithTag(totalTime + "", "onProgress_percent");
                                    LogUtil.logWithTag(percent + "", "onProgress_percent");


                                    if (callback != null) {
                                        callback.onVideoProgress(videoPath, (float) percent / 1.2f);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes a file if it exists. Any exception is swallowed, including the NullPointerException
     * that File throws for a null path.
     */
    private void deleteFile(String videoPath){
        try{
            File file = new File(videoPath);
            if(file.exists()){
                file.delete();
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Uploads the main media first, unless it already has a key, and then the picture list. The
     * main media takes the first 0.2 of the bar for a picture or 0.5 for a video, and the list
     * fills the rest.
     */
    public void uploadReviewLook(final PostReviewLook reviewLook) {
        if (reviewLook == null || reviewLook.mainMedia == null) {
            if (listener != null) {
                listener.onPostStateChanged(postId, STATE_CANCEL);
            }
            return;
        }
        final float photoPercent = 0.2f;
        final float mainMediaPercent = 0.5f;
        // mediaType 1 is handled as a picture keyed by fkey. Any other value is handled as a video
        // keyed by videoZoneId.
        if (reviewLook.mainMedia.mediaType == 1) {
            if (TextUtils.isEmpty(reviewLook.mainMedia.fkey)) {

                BBTUploadPicManager.getInstance().fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
                    @Override
                    public void onToken(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            uploadToken = token;
                            uploadPicture(reviewLook.mainMedia.filePath, uploadToken, new PicUploadCallback() {
                                @Override
                                public void onPicSuccess(String picPath, String fKey) {
                                    reviewLook.mainMedia.fkey = fKey;
                                    uploadMediaList(reviewLook, photoPercent);
                                }

                                @Override
                                public void onPicProgress(String picPath, float progress) {
                                    // Picture progress is scaled into the first 0.2, so half done
                                    // reports 0.1.
                                    float percent = progress * photoPercent;
                                    if (listener != null) {
                                        listener.onMediaProgress(postId, postData, percent);
                                    }
                                }

                                @Override
                                public void onPicFailure(String picPath) {
                                    if (listener != null) {
                                        listener.onPostStateChanged(postId, STATE_CANCEL);
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onPostStateChanged(postId, STATE_CANCEL);
                            }
                        }
                    }
                });

            } else {
                // Already uploaded: the full picture share is reported at once and the list starts
                // straight away.
                if (listener != null) {
                    listener.onMediaProgress(postId, postData, photoPercent);
                }
                uploadMediaList(reviewLook, photoPercent);
            }
        } else {
            if (TextUtils.isEmpty(reviewLook.mainMedia.videoZoneId)) {
                // Video tokens come from fetchLookUploadToken, as in the type 3 path.
                BBTUploadPicManager.getInstance().fetchLookUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
                    @Override
                    public void onToken(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            uploadToken = token;
                            uploadVideo(reviewLook.mainMedia.filePath, uploadToken, new VideoUploadCallback() {
                                @Override
                                public void onVideoSuccess(String videoPath, String fKey) {
                                    reviewLook.mainMedia.videoZoneId = fKey;
                                    if (listener != null) {
                                        listener.onMediaProgress(postId, postData, mainMediaPercent);
                                    }
                                    uploadMediaList(reviewLook, mainMediaPercent);
                                }

                                @Override
                                public void onVideoProgress(String videoPath, float progress) {
                                    // Video progress is scaled into the first half, so the fixed
                                    // 0.95 from the upload phase becomes 0.475 before success
                                    // reports 0.5.
                                    float percent = progress * mainMediaPercent;
                                    if (listener != null) {
                                        listener.onMediaProgress(postId, postData, percent);
                                    }
                                }

                                @Override
                                public void onVideoFailure(String videoPath) {
                                    if (listener != null) {
                                        listener.onPostStateChanged(postId, STATE_CANCEL);
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onPostStateChanged(postId, STATE_CANCEL);
                            }
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onMediaProgress(postId, postData, mainMediaPercent);
                }
                uploadMediaList(reviewLook, mainMediaPercent);
            }
        }
    }

    /**
     * Uploads each picture-type item of the list that still lacks a key and writes the keys back
     * into the items, matching them by filePath. Items of other types are left out. Progress
     * starts from baseProgress and ends with onMediaProgress(1).
     */
    public void uploadMediaList(final PostReviewLook reviewLook, final float baseProgress) {
        if (reviewLook == null) {
            if (listener != null) {
                listener.onPostStateChanged(postId, STATE_CANCEL);
            }
            return;
        }
        BBTUploadPicManager.getInstance().fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
            @Override
            public void onToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    uploadToken = token;
                    // A null or empty list finishes at once with progress 1. A list with no
                    // pictures ends the same way, because uploadMediaMap answers an empty list
                    // with onMediaUploaded.
                    if (reviewLook.mediaList != null && reviewLook.mediaList.size() > 0) {
                        List<Pair<String, String>> inputMediaList = new ArrayList<Pair<String, String>>();
                        for (InputMediaItem item : reviewLook.mediaList) {
                            if (item.mediaType == 1) {
                                // Each pair is (local path, existing key). An empty key marks a
                                // picture that still needs uploading.
                                Pair<String, String> pair = new Pair<String, String>(item.filePath, item.fkey);
                                inputMediaList.add(pair);
                            }
                        }
                        uploadMediaMap(inputMediaList, token, baseProgress, new MediaUploadCallback() {
                            @Override
                            public void onMediaUploaded(Map<String, String> resultMap) {
                                // Keys are written back on every update as well as at the end, so
                                // items already uploaded keep their keys even if a later picture
                                // fails.
                                for (InputMediaItem item : reviewLook.mediaList) {
                                    if (item.mediaType == 1 && resultMap.containsKey(item.filePath)) {
                                        item.fkey = resultMap.get(item.filePath);
                                    }
                                }
                                if (listener != null) {
                                    listener.onMediaProgress(postId, postData, 1);
                                }

                            }

                            @Override
                            public void onMediaProgressUpdate(Map<String, String> resultMap, float progress) {
                                for (InputMediaItem item : reviewLook.mediaList) {
                                    if (item.mediaType == 1 && resultMap.containsKey(item.filePath)) {
                                        item.fkey = resultMap.get(item.filePath);
                                    }
                                }
                                if (listener != null) {
                                    listener.onMediaProgress(postId, postData, progress);
                                }
                            }

                            @Override
                            public void onMediaFailed(Map<String, String> resultMap) {
                                if (listener != null) {
                                    listener.onPostStateChanged(postId, STATE_CANCEL);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onMediaProgress(postId, postData, 1);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onPostStateChanged(postId, STATE_CANCEL);
                    }
                }
            }
        });
    }

    /**
     * Decodes a down-sampled bitmap from the local file, with 1920 and 780 as the size arguments,
     * and uploads it. A file that cannot be decoded fails at once without calling uploadBitmap.
     */
    public void uploadPicture(String localPath, String token, final PicUploadCallback callback) {
        final String picPath = localPath;
        Bitmap bitmap = ImageHelper.decodeSampledBitmap(localPath, 1920, 780);
        if (bitmap == null) {
            if (callback != null) {
                callback.onPicFailure(picPath);
            }
        } else {

            BBTUploadPicManager.getInstance().uploadBitmap(      // 上传接口，成功和进度的回调
                    bitmap,       // 要上传的Bitmap
                    token,   // 上传凭证
                    new BBTUploadPicManager.UploadCallback() {
                        @Override
                        public void onResult(Boolean ok, String key) {
                            // Success needs both ok and a non-empty key; anything else is reported
                            // as a failure.
                            if (ok && !TextUtils.isEmpty(key)) {
                                if (callback != null) {
                                    callback.onPicSuccess(picPath, key);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onPicFailure(picPath);
                                }
                            }
                        }

                        @Override
                        public void onProgress(String key, double percent) {
                            if (callback != null) {
                                // Progress is passed through as given, without scaling.
                                callback.onPicProgress(picPath, (float) percent);
                            }
                        }
                    });
        }
    }

    /**
     * Calls uploadPicture in turn for each pair without a key and collects path-to-key results in
     * resultMap. With n pairs, the span above baseProgress is split into n equal steps, one for
     * each pair that already has a key or finishes uploading.
     */
    public void uploadMediaMap(final List<Pair<String, String>> localPaths, final String token, final float baseProgress, final MediaUploadCallback callback) {
        final Map<String, String> resultMap = new HashMap<String, String>();
        // A null list fails at once and an empty list succeeds at once, both with an empty map.
        if (localPaths == null) {
            if (callback != null) {
                callback.onMediaFailed(resultMap);
            }
        } else if (localPaths.isEmpty()) {
            if (callback != null) {
                callback.onMediaUploaded(resultMap);
            }
        } else {
            // Pairs that already have a key count as done from the start, so each finished upload
            // adds to that count.
            int keyed = 0;
            for (Pair<String, String> p : localPaths) {
                if (!TextUtils.isEmpty(p.second)) {
                    keyed++;
                }
            }
            final int keyedCount = keyed;
            int keyedSoFar = 0;
            for (int i = 0; i < localPaths.size(); i++) {
                final Pair<String, String> pair = localPaths.get(i);
                if (TextUtils.isEmpty((String) pair.second)) {
                    uploadPicture((String)pair.first, token, new PicUploadCallback() {
                        @Override
                        public void onPicSuccess(String picPath, String fKey) {
                            resultMap.put(picPath, fKey);
                            int done = keyedCount + resultMap.size();
                            // With base 0.2, four pairs and one already keyed, the first finished
                            // upload makes done 2 and the percent 0.2 + 0.2 × 2 = 0.6.
                            float percent = baseProgress + (1.0f - baseProgress) / localPaths.size() * done;
                            // When done reaches the pair count, onMediaUploaded is sent instead of
                            // an update. Pairs with the same path share one map entry and are
                            // counted once.
                            if (done >= localPaths.size()) {
                                if (callback != null) {
                                    callback.onMediaUploaded(resultMap);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onMediaProgressUpdate(resultMap, percent);
                                }
                            }
                        }

                        @Override
                        public void onPicProgress(String picPath, float progress) {
                            // Partial progress adds the current picture's fraction to the finished
                            // uploads only, not to the keyed pairs. With base 0.2, four pairs,
                            // none finished and the picture half done, the result is 0.2 + 0.2 ×
                            // 0.5 = 0.3.
                            float p = baseProgress + (1.0f - baseProgress) / localPaths.size() * (resultMap.size() + progress);
                            if (callback != null) {
                                callback.onMediaProgressUpdate(resultMap, p);
                            }
                        }

                        @Override
                        public void onPicFailure(String picPath) {
                            // A single failure reports the partial map. Uploads that have already
                            // started are not stopped here.
                            if (callback != null) {
                                callback.onMediaFailed(resultMap);
                            }
                        }
                    });
                } else {
                    // A pair that already has a key reports progress for the keyed pairs seen so
                    // far. With base 0.5 and n = 2, the first gives 0.75. Only when every pair has
                    // a key does the last one give exactly 1.0.
                    keyedSoFar++;
                    float percent = baseProgress + (1.0f - baseProgress) / localPaths.size() * keyedSoFar;
                    // This progress goes straight to the task listener rather than through
                    // callback.
                    if (listener != null) {
                        listener.onMediaProgress(postId, postData, percent);
                    }
                }
            }
        }
    }

    /**
     * The listener is read at each event, so it should be set before start for onPostStarted to be
     * seen.
     */
    public void setListener(PostStateListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every event from the task. Progress values are fractions, where 1 means done.
     */
    public interface PostStateListener {
        /**
         * Progress of a type 4 review look, covering the main media first and then its pictures.
         */
        public void onMediaProgress(String sendId, PostData sendData, double progress);

        /**
         * Sent for each picture of types 1 and 2 through PostTaskManager, with the total counted
         * before any picture was submitted.
         */
        public void onPictureUploaded(String sendId, int totalCount, String token, int index, PostData sendData);

        /**
         * Progress of a type 3 video.
         */
        public void onPostProgress(String sendId, PostData sendData, double progress);

        /**
         * Sent once from run before any upload starts, unless postData is null.
         */
        public void onPostStarted(String sendId, PostData sendData);

        /**
         * Carries STATE_CANCEL from this class and any state forwarded from PostTaskManager.
         */
        public void onPostStateChanged(String sendId, String state);
    }

    /**
     * Video upload results. The callers store the key from onVideoSuccess as a zone id.
     */
    public interface VideoUploadCallback {
        public void onVideoSuccess(String videoPath, String fKey);

        public void onVideoProgress(String videoPath, float progress);

        public void onVideoFailure(String videoPath);
    }

    /**
     * Results of uploadMediaMap. Each map goes from local path to uploaded key.
     */
    public interface MediaUploadCallback {
        public void onMediaUploaded(Map<String, String> resultMap);

        public void onMediaProgressUpdate(Map<String, String> resultMap, float progress);

        public void onMediaFailed(Map<String, String> resultMap);
    }

    /**
     * Single-picture results. In this class, onPicSuccess always receives a non-empty key.
     */
    public interface PicUploadCallback {
        public void onPicSuccess(String picPath, String fKey);

        public void onPicProgress(String picPath, float progress);

        public void onPicFailure(String picPath);
    }
}
