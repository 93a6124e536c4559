/*
 * Queues user posts for background upload: multi-picture looks, courses, videos and review looks,
 * told apart by PostData.dataType 1 to 4. Each pending post is kept on disk so it survives a
 * restart. submitPost records the task name in a persisted name list, writes the PostData as JSON
 * to a per-task file and runs a PostUploadTask on a five-thread pool. That task's listener
 * rewrites the cache as media keys come back, broadcasts progress over EventBus, and calls
 * uploadByType once all media are in. On a confirmed server reply the name is dropped and the file
 * deleted, while restoreCachedPosts reads names and files back for the caller.
 */
package com.baozi.bangbangtang.post;

import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateLook;
import com.baozi.bangbangtang.model.CreateReviewLookResult;
import com.baozi.bangbangtang.model.CreateVideoLook;
import com.baozi.bangbangtang.model.PostCourseData;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostMulitLookData;
import com.baozi.bangbangtang.model.PostReviewLook;
import com.baozi.bangbangtang.model.PostVideoData;
import com.baozi.bangbangtang.util.ApiUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTaskManager {


    /**
     * Lazily created single instance; getInstance builds it on first call without any locking.
     */
    private static PostTaskManager sInstance;

    /**
     * Key under which saveTaskNames wraps the name list; it must equal the field name in
     * TaskNameList so loadTaskNames can parse the stored JSON back.
     */
    private final String taskListKey = "tasknamelist";

    /**
     * Directory on external storage holding one JSON file per task, named taskName plus .txt; the
     * path is fixed when the instance is constructed.
     */
    private final String storageDir = Environment.getExternalStorageDirectory() + File.separator + "postTaskCache";

    /**
     * In-memory PostData by task name, filled only by submitPost; removeTask reads it to find
     * video files to delete.
     */
    private Map<String, PostData> postDataMap;

    /**
     * Shared by PostUploadTask and PhotoUploadThread jobs, so up to five uploads run at once; the
     * cache writers below are synchronized so their file writes do not interleave.
     */
    private ExecutorService executor;

    /**
     * Names of tasks not yet confirmed by the server, mirrored to SettingsStore on every change;
     * null until the first submitPost, and restoreCachedPosts does not fill it.
     */
    private List<String> pendingTaskNames;

    /**
     * Per-task count of pictures reported uploaded, compared against the picture total to know
     * when the final create request is due.
     */
    private Map<String, Integer> retryCounts;
    private PostTaskManager() {
        executor = Executors.newFixedThreadPool(5);
        retryCounts = new HashMap<>();
    }

    public static PostTaskManager getInstance() {

        if(sInstance == null) {
            sInstance = new PostTaskManager();
        }

        return sInstance;
    }

    /**
     * Reads task names from SettingsStore and then each name's cached file; names whose file is
     * missing or unparsable are skipped silently, so the callback fires once per readable task.
     * Nothing is added to pendingTaskNames here, so a restored post is only tracked again once it
     * is passed to submitPost.
     */
    public void restoreCachedPosts(PostDataCallback cb) {
        List<String> taskNames = loadTaskNames();

        if(taskNames != null) {

            for(String taskName : taskNames) {
                PostData postData = readPostData(storageDir + "/" + taskName + ".txt");

                if(postData != null) {
                    cb.onPostData(taskName, postData);
                }


            }
        }
    }

    public void removeTask(String taskName) {

        // Before the first submitPost the collections do not exist, so nothing is removed, not
        // even the cache file; once pendingTaskNames exists postDataMap does too, since submitPost
        // creates both together.
        if(pendingTaskNames == null) {
            return;
        }
        PostData postData = postDataMap.get(taskName);

        if(postData != null) {

            //如果是视频，删除视频和视频封面
            if(postData.dataType == 3) {

                if(postData.videoData != null) {
                    deleteFile(postData.videoData.videoPath);
                    deleteFile(postData.videoData.videoSnapshotPath);
                }
            }
        }

        // Removing a name that is not in the list is harmless; the list is still saved and the
        // file still deleted.
        pendingTaskNames.remove(taskName);
        saveTaskNames(pendingTaskNames);
        deleteTaskFile(taskName);
    }

    private void deleteFile(String path) {

        // Null or empty paths are ignored and any failure while deleting is swallowed, so cleanup
        // never interrupts the caller.
        if(path == null || path.length() <=0) {
            return;
        }

        try {

            File file = new File(path);

            if(file.exists()) {
                file.delete();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Calling again with the same task name acts as a retry: the name is not duplicated in the
     * list, the map entry and cache file are overwritten, and a fresh upload task is started. A
     * null postData returns before anything is recorded.
     */
    public void submitPost(final PostData postData, final String taskName, final PostTaskCallback cb) {

        if(postData == null)  {
            return;
        }

        if(postDataMap == null) {
            postDataMap = new HashMap<>();
        }

        if(pendingTaskNames == null) {
            pendingTaskNames = new ArrayList<>();
        }

        if(!pendingTaskNames.contains(taskName)) {
            pendingTaskNames.add(taskName);

        }

        // The name list and cache file are written before the upload starts, so an interrupted
        // upload still leaves a restorable task.
        postDataMap.put(taskName, postData);
        saveTaskNames(pendingTaskNames);

        saveTaskFile(taskName, postData);
        // A retried post counts its uploaded pictures from zero again.
        retryCounts.remove(taskName);

        PostUploadTask task = new PostUploadTask(postData, taskName);
        task.setListener(new PostUploadTask.PostStateListener() {

            @Override
            public void onPostStarted(String taskName, PostData postData) {
                // Announces that the post has begun; the task name travels in the event's
                // avatarUrl field, as in every event this listener sends.
                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.setPostData);
                event.setPostData(postData);
                event.setAvatarUrl(taskName);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPictureUploaded(String taskName, int totalCount, String localPath, int index, PostData postData) {

                if (retryCounts.get(taskName) != null) {
                    retryCounts.put(taskName, retryCounts.get(taskName) + 1);
                } else {
                    retryCounts.put(taskName, 1);
                }

                //更新本地缓存文件
                updateFkey(postData, taskName, index, localPath);

                //刷新
                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.setPostProgress);
                event.setAvatarUrl(taskName);

                // Here the status field carries the running picture count, not a percentage as in
                // the other progress events.
                event.setStatus(retryCounts.get(taskName));
                EventBus.getDefault().post(event);

                // Example: with totalCount 3 the counter goes 1, 2, 3 and only the third callback
                // triggers uploadByType, so each picture must be reported exactly once per
                // attempt.
                if(retryCounts.get(taskName) == totalCount) {
                    uploadByType(taskName, postData, cb);
                }
            }

            // Progress is a fraction from 0 to 1; the event status is that fraction times 100,
            // truncated, e.g. 0.456 gives 45, and reaching 1.0 starts the create request.
            @Override
            public void onPostProgress(String taskName, PostData postData, double progress) {

                //更新本地缓存文件
                updateFkey(postData, taskName, 0, null);

                //刷新
                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.setPostProgress);
                event.setAvatarUrl(taskName);
                event.setStatus((int)(progress*100));
                EventBus.getDefault().post(event);

                if(progress >= 1.0) {
                    uploadByType(taskName, postData, cb);
                }
            }

            // Handled like onPostProgress: the cache file is rewritten, a percentage event is
            // posted, and the create request is sent once progress reaches 1.0.
            @Override
            public void onMediaProgress(String taskName, PostData postData, double progress) {
                //更新本地缓存文件
                updateFkey(postData, taskName, 0, null);

                //刷新
                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.setPostProgress);
                event.setAvatarUrl(taskName);
                event.setStatus((int)(progress*100));
                EventBus.getDefault().post(event);

                if(progress >= 1.0) {
                    uploadByType(taskName, postData, cb);
                }
            }

            @Override
            public void onPostStateChanged(String taskName, String state) {

                // State changes go out as setPostState events with the state string in label;
                // likeNum and content are reset to 0 and null.
                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.setPostState);
                event.setAvatarUrl(taskName);
                event.setLabel(state);
                event.setLikeNum(0);
                event.setContent(null);
                EventBus.getDefault().post(event);

            }
        });
        // The upload runs on the pool and submitPost returns at once; all further reporting comes
        // through the listener above.
        executor.execute(task);

    }

    /**
     * Sends the final create request for a post whose media are uploaded, picking endpoint and
     * body by dataType. For each type the fields are put into a map or object, serialised with
     * Gson and reparsed into a JSONObject for HttpRequestManager. A reply with errno "0" and
     * parsable data calls onFinish, reports post_finish with the score, and removes the task from
     * the list and disk. A server rejection or network error reports post_cancel and leaves the
     * task pending; if the data does not parse, neither callback fires.
     */
    private void uploadByType(final String taskName, PostData postData,final PostTaskCallback cb ) {

        if(postData == null) {
            return;
        }
        switch (postData.dataType) {
            case 1:
                // Type 1, multi-picture look: flagId is added only when non-empty, while the other
                // four fields are always put in the map.
                PostMulitLookData lookData = postData.mulitLookData;

                if(lookData == null) {
                    return;
                }

                Map<String, Object> datas = new HashMap<>();
                datas.put("multiLookDesc", lookData.multiLookDesc);
                datas.put("activityTag", lookData.activityTag);
                datas.put("talkTagList", lookData.talkTagList);
                datas.put("multiLookList", lookData.multiLookList);

                if (!TextUtils.isEmpty(lookData.flagId)) {
                    datas.put("flagId", lookData.flagId);
                }

                String json = GsonHelper.toJson(datas);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateMultiLookUrl(), jsonObject, new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData response) {
                        onRespond(response);
                    }

                    public void onRespond(BBTRespondData respond) {
                        // errno is compared as the string "0"; any other value, or a reply without
                        // data, counts as a rejection.
                        if(respond.errno.equals("0") && respond.data != null) {

                            //返回值解析
                            CreateLook data = GsonHelper.fromJson(respond.data, CreateLook.class);

                            if(data != null) {
                                cb.onFinish();
                                cb.onItemUploaded(taskName,"post_finish",data.addScore,data.addScoreMsg);

                                // Only a confirmed success forgets the task, so a cancelled post
                                // keeps its cache file for a later retry.
                                pendingTaskNames.remove(taskName);
                                saveTaskNames(pendingTaskNames);
                                deleteTaskFile(taskName);
                            }
                        }
                        else {
                            cb.onItemUploaded(taskName,"post_cancel",0, null);
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.onItemUploaded(taskName,"post_cancel",0, null);
                    }
                });

                break;

            case 2:
                // Type 2, course: when courseData is null no course request is made.
                PostCourseData courseData = postData.courseData;

                if(courseData != null) {
                    Map<String, Object> cData = new HashMap<>();
                    cData.put("title", courseData.title);
                    cData.put("coverFkey", courseData.coverFkey);
                    cData.put("courseDesc", courseData.courseDesc);
                    cData.put("toolList", courseData.toolList);
                    cData.put("stepList", courseData.stepList);
                    cData.put("tip", courseData.tip);
                    cData.put("activityTag", courseData.activityTag);
                    cData.put("talkTagList", courseData.talkTagList);

                    if (!TextUtils.isEmpty(courseData.flagId)) {
                        cData.put("flagId", courseData.flagId);
                    }

                    String courseJson = GsonHelper.toJson(cData);

                    JSONObject courseReqObj = null;

                    try {
                        courseReqObj = new JSONObject(courseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpRequestManager.getInstance().postRequest(ApiUrls.getReleaseCourseUrl(), courseReqObj, new Response.Listener<BBTRespondData>() {
                        @Override
                        public void onResponse(BBTRespondData response) {
                            onRespond(response);
                        }

                        public void onRespond(BBTRespondData respond) {
                            if (respond.errno.equals("0") && respond.data != null) {

                                //返回值解析
                                CreateLook data = GsonHelper.fromJson(respond.data, CreateLook.class);

                                if(data != null) {
                                    cb.onFinish();
                                    cb.onItemUploaded(taskName,"post_finish",data.addScore,data.addScoreMsg);

                                    pendingTaskNames.remove(taskName);
                                    saveTaskNames(pendingTaskNames);
                                    deleteTaskFile(taskName);
                                }


                            } else {
                                cb.onItemUploaded(taskName,"post_cancel",0, null);
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            cb.onItemUploaded(taskName,"post_cancel",0, null);
                        }
                    });
                }

                //不break，继续执行视频分支

            case 3:
                // Type 3, video look: each optional field is added only when non-empty, so absent
                // values are left out of the body rather than sent empty.
                final PostVideoData videoData = postData.videoData;

                if(videoData == null) {
                    return;
                }
                Map<String, Object> vData = new HashMap<>();

                if (!TextUtils.isEmpty(videoData.activityTag)) {
                    vData.put("activityTag", videoData.activityTag);
                }

                if (videoData.talkTagList != null && videoData.talkTagList.size() > 0) {
                    vData.put("talkTagList", videoData.talkTagList);
                }

                if (!TextUtils.isEmpty(videoData.flagId)) {
                    vData.put("flagId", videoData.flagId);
                }

                if (!TextUtils.isEmpty(videoData.videoLookDesc)) {
                    vData.put("videoLookDesc", videoData.videoLookDesc);
                }

                if (!TextUtils.isEmpty(videoData.videoZone)) {
                    vData.put("videoZone", videoData.videoZone);
                }

                if (!TextUtils.isEmpty(videoData.videoZoneId)) {
                    vData.put("videoZoneId", videoData.videoZoneId);
                }

                String videoJson = GsonHelper.toJson(vData);

                JSONObject videoReqObj = null;

                try {
                    videoReqObj = new JSONObject(videoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpRequestManager
                        .getInstance()
                        .postRequest(ApiUrls.getReleaseVideoLookUrl(), videoReqObj, new Response.Listener<BBTRespondData>() {
                            @Override
                            public void onResponse(BBTRespondData response) {
                                onRespond(response);
                            }
                            public void onRespond(BBTRespondData respond) {
                                if (respond.errno.equals("0") && respond.data != null) {

                                    //返回值解析
                                    CreateVideoLook data = GsonHelper.fromJson(respond.data, CreateVideoLook.class);

                                    if(data != null) {
                                        cb.onFinish();
                                        cb.onItemUploaded(taskName,"post_finish",data.addScore,data.addScoreMsg);

                                        pendingTaskNames.remove(taskName);
                                        saveTaskNames(pendingTaskNames);
                                        deleteTaskFile(taskName);
                                        // The video snapshot file is removed only after the server
                                        // accepts the post, since a retry would still need it.
                                        deleteFile(videoData.videoSnapshotPath);

                                    }
                                } else {
                                    cb.onItemUploaded(taskName,"post_cancel",0, null);
                                }


                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                cb.onItemUploaded(taskName,"post_cancel",0, null);
                            }
                        });

                break;

            case 4:
                // Type 4, review look, serialised straight from the PostReviewLook object instead
                // of a hand-built map. Unlike the other types, a missing payload or a JSON parse
                // failure is reported as post_cancel rather than returning silently.
                final PostReviewLook reviewLook = postData.goodItemData;

                if(reviewLook == null) {
                    cb.onItemUploaded(taskName,"post_cancel",0, null);
                    return;
                }


                String reviewJson = GsonHelper.toJson(reviewLook, PostReviewLook.class);

                JSONObject reviewReqObj = null;

                try {
                    reviewReqObj = new JSONObject(reviewJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onItemUploaded(taskName,"post_cancel",0, null);
                    return;
                }
                HttpRequestManager
                        .getInstance()
                        .postRequest(ApiUrls.getCreateReviewLookUrl(), reviewReqObj, new Response.Listener<BBTRespondData>() {
                            @Override
                            public void onResponse(BBTRespondData response) {
                                onRespond(response);
                            }

                            public void onRespond(BBTRespondData respond) {
                                if (respond.errno.equals("0") && respond.data != null) {

                                    //返回值解析
                                    CreateReviewLookResult data = GsonHelper.fromJson(respond.data, CreateReviewLookResult.class);

                                    if(data != null) {
                                        cb.onFinish();
                                        cb.onItemUploaded(taskName,"post_finish",data.addScore,data.addScoreMsg);

                                        pendingTaskNames.remove(taskName);
                                        saveTaskNames(pendingTaskNames);
                                        deleteTaskFile(taskName);

                                        // After success, the main media's video snapshot is
                                        // deleted when one was recorded.
                                        if(reviewLook.mainMedia.videoSnapshotPath != null) {
                                            deleteFile(reviewLook.mainMedia.videoSnapshotPath);
                                        }
                                    }

                                } else {
                                    cb.onItemUploaded(taskName,"post_cancel",0, null);
                                }


                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                cb.onItemUploaded(taskName,"post_cancel",0, null);
                            }
                        });

                break;

            // Unknown types send nothing and report nothing.
            default:
                break;
        }
    }


    /**
     * Adapts a PhotoUploadThread's success and cancel callbacks onto a PostStateListener, passing
     * the arguments through unchanged, and runs the thread on the same pool as the post tasks.
     */
    public void executeSubmitTask(PhotoUploadThread uploadThread, final PostStateListener listener) {

        uploadThread.setListener(new PhotoUploadThread.UploadListener() {

            @Override
            public void onUploadSuccess(String taskname, String mediaPath, int index, PostData postData) {
                listener.onProgress(taskname, mediaPath, index, postData);
            }

            @Override
            public void onUploadCancel(String taskName, String state) {
                listener.onState(taskName, state);
            }
        });
        executor.execute(uploadThread);
    }

    /**
     * 更新转换回来的fkey，再更新storage里的缓存数据
     */
    private synchronized void updateFkey(PostData data, String taskName, int index, String newFkey)  {

        // Writes a returned file key into the PostData slot for media number index, then rewrites
        // the whole task file so a restored task keeps the keys already obtained. Synchronized on
        // the manager like the other writers, so concurrent callers cannot interleave file writes.
        if(data != null) {

            switch (data.dataType) {
                case 1 :
                    PostMulitLookData lookData = data.mulitLookData;

                    if(lookData != null) {

                        //多图无封面
                        if(lookData.multiLookList != null && index < lookData.multiLookList.size()) {
                            // The index maps directly onto multiLookList; an out-of-range index
                            // changes nothing, but the file is still rewritten.
                            lookData.multiLookList.get(index).fkey = newFkey;
                        }
                    }
                    break;

                case 2 :
                    PostCourseData courseData = data.courseData;

                    if(courseData != null) {

                        // With a cover, index 0 is the cover and step indexes shift by one: index
                        // 2 writes stepList[1]. Without a cover, index 2 writes stepList[2].
                        if (!TextUtils.isEmpty(courseData.coverPicPath)) {
                            if (index == 0) {
                                courseData.coverFkey = newFkey;
                            } else {

                                // Allowing index equal to the list size is right after the shift,
                                // since it maps to the last step.
                                if(courseData.stepList != null && index <= courseData.stepList.size()) {

                                    courseData.stepList.get(index - 1).fkey = newFkey;

                                }
                            }
                        } else {
                            if(courseData.stepList != null && index < courseData.stepList.size()) {
                                courseData.stepList.get(index).fkey = newFkey;
                            }
                        }
                    }

                    break;

                // Videos have no key slots here, so the call only rewrites the cache file.
                case 3:
                    break;

                default:
                    break;

            }
            //最后保存到文件中
            String json = GsonHelper.toJson(data);
            saveStringToFile(json, taskName);
        }
        return;
    }

    /**
     * Gson target for the JSON written by saveTaskNames; its field name must stay equal to
     * taskListKey.
     */
    class TaskNameList {
        List<String> tasknamelist;
    }
    /**
     * 将任务数据保存至缓存文件夹对应的文件
     * @param data
     * @param taskName
     */
    private synchronized void saveTaskFile(String taskName, PostData data) {
        // Creates the cache directory if needed, one level only since mkdir is used, before
        // writing taskName.txt.
        File dirFile = new File(storageDir);

        if(!dirFile.exists()) {
            dirFile.mkdir();
        }

        String json = GsonHelper.toJson(data);
        File file = dirFile;
        // If serialisation yields an empty string, the stream is opened on the directory itself,
        // which throws; the IOException is printed and no task file is written.
        if(!TextUtils.isEmpty(json)) {
            file = new File(storageDir + "/" + taskName + ".txt");
        }

        FileOutputStream os = null;

        try {
            // Overwrites any earlier file for the same task, so a resubmitted post replaces its
            // old cached state.
            os = new FileOutputStream(file);
            os.write(json.getBytes());
            os.flush();
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Rewrites a task file with JSON that has already been serialised; updateFkey uses it after
     * every key change.
     */
    private synchronized void saveStringToFile(String json, String taskName) {

        File file = new File(storageDir + "/" + taskName + ".txt");

        if(file.exists() || file.mkdirs()) {
            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);
                os.write(json.getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Stores the names in SettingsStore as a one-key JSON object, e.g. {"tasknamelist":["a","b"]},
     * replacing the previous value; a null list leaves the stored value untouched.
     */
    private synchronized void saveTaskNames(List<String> taskNames)  {


        if(taskNames != null) {
            Map<String, Object> listMap = new HashMap<>();
            listMap.put(taskListKey, taskNames);
            String json = GsonHelper.toJson(listMap);
            SettingsStore.getInstance().setDataTaskNameList(json);
        }

    }

    /**
     * Returns null when nothing is stored or the stored JSON yields no object, so callers must
     * handle null as well as an empty list.
     */
    private List<String> loadTaskNames() {
        List<String> result = null;
        if(!TextUtils.isEmpty(SettingsStore.getInstance().getDataTaskNameList())) {
            TaskNameList list = GsonHelper.fromJson(SettingsStore.getInstance().getDataTaskNameList(), TaskNameList.class);
            if(list != null) {
                result = list.tasknamelist;
            }
        }

        return result;
    }

    /**
     * When the file is absent, the missing parent directories are created and null is returned.
     * Otherwise the whole file is read into a buffer sized by available(), decoded as UTF-8 and
     * parsed with Gson; any exception also yields null.
     */
    private PostData readPostData(String path) {
        PostData postData = null;
        File file = new File(path);
        if(!file.exists()) {

            if(!file.getParentFile().mkdirs()) {
                return null;
            }
        } else {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                String result = EncodingUtils.getString(buffer, "UTF-8");
                postData = GsonHelper.fromJson(result, PostData.class);

                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return postData;
    }

    /**
     * Deletes a task's cached JSON; a missing file is ignored.
     */
    private void deleteTaskFile(String taskName) {
        File file = new File(storageDir + "/" + taskName + ".txt");

        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Receiver for executeSubmitTask: onProgress for each uploaded media file, and onState when an
     * upload is cancelled.
     */
    public interface PostStateListener {
        void onProgress(String taskname, String mediaPath, int index, PostData postData);
        void onState(String taskname, String state);
    }

    /**
     * Receives each restored post from restoreCachedPosts, one call per readable cache file.
     */
    public interface  PostDataCallback {
        void onPostData(String taskName, PostData postData);
    }

    /**
     * uploadByType reports through onItemUploaded with status post_finish or post_cancel, and
     * calls onFinish just before each post_finish.
     */
    public interface  PostTaskCallback {
        void onSuccess(String taskName,PostData data);
        void onCount(String taskName,int count);

        /**
         * @param taskName
         * @param status
         * @param score 增加的分数
         * @param addScoreMsg  得分显示在提示信息
         */
        void onItemUploaded(String taskName,String status, int score, String addScoreMsg);
        void onFinish();
    }
}
