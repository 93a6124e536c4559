/*
 * Lets the user pick a cover from the device's media. It returns one of three results: a single
 * image path, an edited video path, or a list of selected items. onCreate reads the intent
 * options, wires the buttons and starts loadMediaFolders, which scans on a background thread to
 * fill folders and selectedFolder and then posts to handler. On the UI thread, handler closes the
 * loading dialog and calls loadMediaGrid, which builds the grid adapter over mediaItems for
 * selectedFolder. Tapping the title opens a folder popup, and picking a folder there reloads
 * mediaItems and hands them to the grid. Video taps go through BBTVideoEditActivity and previews
 * go through BBTGoodItemPreviewSelectActivity, and onActivityResult turns their replies into this
 * screen's result.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.FolderAdapter;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.ImageFolder;
import com.baozi.bangbangtang.post.course.SelectablePhotoAdapter;
import com.baozi.bangbangtang.post.video.BBTVideoEditActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BBTGoodItemSelectCoverActivity extends BaseActivity {

    /**
     * 存放已扫描过的文件夹路径
     */
    private HashSet<String> scannedDirs = new HashSet<>();
    /** 扫描到的文件夹 */
    public List<ImageFolder> folders = new ArrayList<>();
    /** 扫描到的图片总数 */
    int totalCount = 0;

    /**
     * Stays null until the scan-finished message builds it in loadMediaGrid.
     */
    public MostPhotoGridAdapter mediaGridAdapter;
    /**
     * loadFolderMedia replaces this list as a whole; the grid adapter and the preview screen
     * receive the current list object.
     */
    public List<BBTVideoUtil.MediaItem> mediaItems = new ArrayList<>();
    /**
     * Overwritten in onCreate from the intent, so it is null when the caller passed no
     * EXTRA_GREY_LIST; the preview bundle only carries it when non-null.
     */
    public List<BBTVideoUtil.MediaItem> greyList = new ArrayList<>();
    /**
     * When true, the all folder mixes images and videos and a videos-only folder is added; when
     * false, only images are listed.
     */
    public boolean scanVideo = false;
    // 当前选择的文件夹
    public ImageFolder selectedFolder;
    /**
     * Created only when external storage is mounted, so onDestroy must null-check it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set in onDestroy so a scan-finished message that arrives late won't touch views or the
     * dialog.
     */
    private boolean destroyed;
    private int lastFolderCount;
    // 屏幕高宽
    private int screenWidth;
    /**
     * Used only to size the folder popup.
     */
    private int screenHeight;
    /**
     * Defaults to 9 when the caller passes no limit.
     */
    public int maxSelectCount;
    /**
     * Defaults to true; false hides the next button and turns off preview.
     */
    public boolean mostSelect;

    public TextView titleText;
    public ImageView titleIcon;
    public LinearLayout titleLayout;
    public LinearLayout cancelButton;
    public TextView nextButton;
    public GridView gridView;

    /**
     * Request codes used by onActivityResult to tell the editor's reply from the preview's reply.
     */
    public static final int REQUEST_VIDEO_EDIT = 10892;
    public static final int REQUEST_PREVIEW_SELECT = 0x2a3f;

    public static final String EXTRA_MAX_SELECT_MEDIA_NUM = "MAX_SELECT_MEDIA_NUM";
    public static final String EXTRA_MULTI_SELECTED_LIST = "MULTI_SELECTED_LIST";

    public static final String EXTRA_IS_MOST_SELECT = "IS_MOST_SELECT";
    public static final String EXTRA_IS_SCAN_VIDEO = "IS_SCAN_VIDEO";
    public static final String EXTRA_IS_GOODITEM_COVER = "IS_GOODITEM_COVER";
    public static final String EXTRA_GREY_LIST = "GREY_LIST";
    public static final String EXTRA_RESULT_VIDEO_PATH = "RESULT_VIDEO_PATH";
    public static final String EXTRA_RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";

    /**
     * Pseudo directories for the synthetic folders; they never equal a real folder's absolute
     * path, which starts with a slash.
     */
    public static final String FOLDER_ALL_DIR = ":all";
    public static final String FOLDER_VIDEO_DIR = ":video";

    public boolean isGoodItemCover;

    @Override @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_course_select_photo);
        // All options come from the launching intent; each has a default except the grey list.
        isGoodItemCover = getIntent().getBooleanExtra(EXTRA_IS_GOODITEM_COVER, false);
        mostSelect = getIntent().getBooleanExtra(EXTRA_IS_MOST_SELECT, true);
        scanVideo = getIntent().getBooleanExtra(EXTRA_IS_SCAN_VIDEO, false);
        greyList = getIntent().getParcelableArrayListExtra(EXTRA_GREY_LIST);
        maxSelectCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_MEDIA_NUM, 9);
        // Screen size is measured once here; only the height is used later, for the popup.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        // Clears the selection list that is reached through the SelectablePhotoAdapter class, so
        // picks from an earlier session don't carry over.
        SelectablePhotoAdapter.selectedItems.clear();
        cancelButton = findViewById(R.id.bbt_course_select_photo_cancel);
        cancelButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        finish();
                    }
                }
        );

        titleLayout = findViewById(R.id.bbt_course_select_photo_title_layout);
        titleText = findViewById(R.id.bbt_course_select_photo_title_text);
        titleIcon = findViewById(R.id.bbt_course_select_photo_title_icon);
        nextButton = findViewById(R.id.bbt_course_select_photo_title_next);
        // INVISIBLE rather than GONE keeps the title bar layout unchanged in single-select mode.
        if (!mostSelect) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Does nothing before the scan has built the adapter or while no item is
                        // selected.
                        List<BBTVideoUtil.MediaItem> selected = mediaGridAdapter == null ? null : mediaGridAdapter.getSelected();
                        if(selected != null && selected.size()>0){
                            Intent intent = new Intent();
                            // The cast requires getSelected to hand back an ArrayList at run time.
                            intent.putParcelableArrayListExtra(EXTRA_MULTI_SELECTED_LIST, (ArrayList<? extends Parcelable>) selected);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
        );

        gridView = findViewById(R.id.bbt_course_select_photo_grid_view);
        // gridView must be looked up first, because the scan's completion sets its adapter.
        loadMediaFolders();
        setupTitleClick();
    }


    /**
     * 利用ContentProvider扫描手机中的媒体文件，在子线程中完成扫描并按文件夹归类
     */
    private void loadMediaFolders() {
        // Without mounted storage, neither the dialog nor the scan is started, so folders stays
        // empty and the grid is never built.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");

        // This thread writes folders, selectedFolder and totalCount; the UI reads them only after
        // the completion message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(scanVideo) {
                    // The synthetic all folder takes its cover from the first item: a video's
                    // cover comes from thumbPathCustom and an image's cover from its path.
                    List<BBTVideoUtil.MediaItem> videos = BBTVideoUtil.queryMedia(null);
                    //插入全部文件夹
                    if (videos != null && videos.size() > 0) {
                        BBTVideoUtil.MediaItem video = videos.get(0);
                        ImageFolder folder = new ImageFolder();
                        folder.setDir(FOLDER_ALL_DIR);
                        folder.setName(getResources().getString(R.string.text_video_and_iamge_all_files));
                        folder.setCount(videos.size());
                        if (video.isVideo) {
                            folder.setFirstImagePath(video.thumbPathCustom);
                        } else {
                            folder.setFirstImagePath(video.path);
                        }
                        folders.add(folder);
                        // Makes the all folder the initial selection; if nothing is found,
                        // selectedFolder stays null and loadFolderMedia shows the empty toast.
                        selectedFolder = folder;
                    }

                    // A second, videos-only folder is built from queryVideos and listed after the
                    // all folder.
                    List<BBTVideoUtil.MediaItem> videoList = BBTVideoUtil.queryVideos(null);

                    // The frame callback hops to the UI thread to refresh both lists; either
                    // adapter may still be null if the grid or popup hasn't been created yet.
                    if (videoList != null && videoList.size() > 0) {
                        // 启动视频封面提取
                        BBTVideoUtil.getInstance().
                                extractFrames(videoList, new BBTVideoUtil.MediaThumbListener() {
                                    @Override
                                    public void onFrameExtracted(BBTVideoUtil.MediaItem item, String path) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mediaGridAdapter != null) {
                                                    mediaGridAdapter.notifyDataSetChanged();
                                                }
                                                if (folderListAdapter != null) {
                                                    folderListAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });

                        BBTVideoUtil.MediaItem video = videoList.get(0);
                        ImageFolder folder = new ImageFolder();
                        folder.setDir(FOLDER_VIDEO_DIR);
                        folder.setFirstImagePath(video.thumbPathCustom);
                        folder.setName(getResources().getString(R.string.text_video_all_files));
                        folder.setCount(videoList.size());
                        folders.add(folder);
                    }
                } else {
                    // In image mode, only the all folder is synthetic and it is selected by
                    // default.
                    List<BBTVideoUtil.MediaItem> images = BBTVideoUtil.queryImages(null);
                    //插入全部文件夹
                    if (images != null && images.size() > 0) {
                        BBTVideoUtil.MediaItem image = images.get(0);
                        ImageFolder folder = new ImageFolder();
                        folder.setDir(FOLDER_ALL_DIR);
                        folder.setFirstImagePath(image.path);
                        folder.setName(getResources().getString(R.string.text_image_all_files));
                        folder.setCount(images.size());
                        folders.add(folder);
                        selectedFolder = folder;
                    }
                }

                // Runs in both modes and adds one folder per real directory holding a jpeg or png.
                // Rows come sorted by DATE_MODIFIED in ascending order, so each folder's cover is
                // the first picture the cursor reaches in it.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                String firstImagePath = null;
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if(path != null) {
                        // 获取该图片的父路径名
                        if(firstImagePath == null) {
                            // 记录第一张图片的路径
                            firstImagePath = path;
                        }
                        // A path with no directory part, such as a bare file name, has no parent
                        // and is skipped.
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }

                        String dirPath = parentFile.getAbsolutePath();
                        ImageFolder imageFolder = null;
                        // 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
                        if (scannedDirs.contains(dirPath)) {
                            continue;
                        } else {
                            // The directory is recorded before the readability check, so an
                            // unreadable directory is not listed again for its later rows.
                            scannedDirs.add(dirPath);
                            imageFolder = new ImageFolder();
                            imageFolder.setDir(dirPath);
                            imageFolder.setFirstImagePath(path);
                        }
                        // list() returns null when the directory can't be read, so no folder is
                        // added for it.
                        if (parentFile.list() == null) {
                            continue;
                        }
                        // The count comes from the file system and not from MediaStore, matched by
                        // case-sensitive suffix. For example, a.jpg, b.png, c.gif and D.JPG give
                        // 2.
                        int picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        }).length;
                        // Sums only the real directories' counts; the synthetic folders are not
                        // included.
                        totalCount += picSize;
                        imageFolder.setCount(picSize);
                        folders.add(imageFolder);
                        lastFolderCount = picSize;
                    }
                }
                mCursor.close();

                // 通知Handler扫描图片完成
                scannedDirs = null;
                // handler ignores the message code, so any message here triggers the grid build.
                handler.sendEmptyMessage(0x0110);

            }
        }).start();
    }

    /**
     * 全部文件夹中的媒体数据
     */
    public void loadMediaGrid() {
        // When selectedFolder is null, loadFolderMedia returns early and mediaItems keeps its
        // earlier list, which is empty on the first call.
        loadFolderMedia();

        if(mediaItems.size() == 0) {
            Toast.makeText(getApplicationContext(),"一张图片没扫描到",Toast.LENGTH_SHORT).show();
        }
        // The adapter receives the current mediaItems; later folder switches pass new lists
        // through setItems.
        mediaGridAdapter = new MostPhotoGridAdapter(BBTGoodItemSelectCoverActivity.this,
                mediaItems, mostSelect, maxSelectCount, greyList);
        mediaGridAdapter.setListener(new MostPhotoGridAdapter.GridSelectListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                // Keeps the next button's label and style in step with the grid's selection count.
                updateNextButton(count);
            }

            @Override
            public void onItemClick(BBTVideoUtil.MediaItem item) {
                // A video tap leads to the editor, and the edited path comes back through
                // REQUEST_VIDEO_EDIT. An image tap ends the screen at once with that image's path.
                if (item.isVideo) {
                    // 视频编辑在单独的BBTVideoEditActivity中完成
                    Intent intent = new Intent(BBTGoodItemSelectCoverActivity.this, BBTVideoEditActivity.class);
                    intent.putExtra("VIDEO_PATH", item.path);
                    intent.putExtra("VIDEO_WIDTH", item.width);
                    intent.putExtra("VIDEO_HEIGHT", item.height);
                    intent.putExtra("VIDEO_DURATION", item.duration);
                    intent.putExtra("IS_VIDEO_FINISH_RESULT", true);

                    startActivityForResult(intent, REQUEST_VIDEO_EDIT);
                    // Must follow startActivityForResult so the custom transition applies to that
                    // launch.
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_RESULT_IMAGE_PATH, item.path);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }

            @Override
            public void onPreview(int posi) {
                // Preview opens only in multi-select mode and gets the whole current folder plus
                // the tapped position.
                if (mostSelect) {
                    Intent intent = new Intent(BBTGoodItemSelectCoverActivity.this, BBTGoodItemPreviewSelectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("MAX_SELECT_MEDIA_NUM", maxSelectCount);
                    bundle.putParcelableArrayList("MEDIA_LIST", (ArrayList<? extends Parcelable>) mediaItems);
                    bundle.putInt("MEDIA_SELECT_POSITION", posi);
                    if (greyList != null) {
                        bundle.putParcelableArrayList("GREY_LIST", (ArrayList<? extends Parcelable>) greyList);
                    }
                    // The current picks are passed so the preview starts with them; its reply is
                    // handled in onActivityResult.
                    List<BBTVideoUtil.MediaItem> selected = mediaGridAdapter.getSelected();
                    if (selected != null) {
                        bundle.putParcelableArrayList("MEDIA_SELECT_LIST", (ArrayList<? extends Parcelable>) selected);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_PREVIEW_SELECT);
                }
            }
        });

        gridView.setAdapter(mediaGridAdapter);
    }

    /**
     * 指定文件夹中的媒体文件
     */
    private void loadFolderMedia() {
        // Null when the scan found no media at all.
        if (selectedFolder == null) {
            Toast.makeText(getApplicationContext(), R.string.text_video_files_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        titleText.setText(selectedFolder.getName());
        // Reset before the branches so a folder with a null dir ends with an empty list instead of
        // the previous folder's items.
        mediaItems = new ArrayList<>();
        String selectedFolderDir = selectedFolder.getDir();
        if(selectedFolderDir != null) {
            // Worked dispatch: ":all" calls queryMedia(null) with video on, or queryImages(null)
            // without it. ":video" calls queryVideos(null). A real path calls queryMedia(path) or
            // queryImages(path), depending on scanVideo.
            if (selectedFolderDir.equals(FOLDER_ALL_DIR)) {
                if(scanVideo) {
                    mediaItems = BBTVideoUtil.queryMedia(null);
                } else {
                    mediaItems = BBTVideoUtil.queryImages(null);
                }
            } else if(selectedFolderDir.equals(FOLDER_VIDEO_DIR)) {
                mediaItems = BBTVideoUtil.queryVideos(null);
            } else if(scanVideo) {
                mediaItems = BBTVideoUtil.queryMedia(selectedFolderDir);
            } else {
                mediaItems = BBTVideoUtil.queryImages(selectedFolderDir);
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (destroyed) {
                return;
            }
            // The dialog is closed before the grid is built; loadMediaGrid may toast when it finds
            // nothing.
            loadingDialog.dismiss();
            loadMediaGrid();

        }

    };

    private void updateNextButton(int count) {
        // With count 3, the label reads 下一步(3) in the enabled style; with 0, the plain label and
        // the dimmed style return.
        if(count > 0) {
            nextButton.setText("下一步(" + String.valueOf(count)+")");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
        } else {
            nextButton.setText("下一步");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
        }
    }

    /**
     * The popup, its view and its list adapter are built lazily on the first title tap, then
     * reused.
     */
    public PopupWindow folderPopup;
    /**
     * Also read by the frame-extraction callback, which refreshes it when it is non-null.
     */
    public FolderAdapter folderListAdapter;
    public ListView folderListView;
    public View folderPopupView;

    private void setupTitleClick() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });
    }

    @SuppressWarnings("deprecation") private void showFolderPopup() {
        if (folderPopup == null) {
            folderPopupView = LayoutInflater.from(this).inflate(
                    R.layout.image_select_dirlist, null);
            folderListView = folderPopupView
                    .findViewById(R.id.id_list_dirs);
            // Width matches the screen, and height is three fifths of it; a 1920-pixel-high screen
            // gives 1152.
            folderPopup = new PopupWindow(folderPopupView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 3 / 5);
            // 适配器
            folderListAdapter = new FolderAdapter(this, folders);
            folderListView.setAdapter(folderListAdapter);
        }

        // 设置焦点为可点击
        folderPopup.setFocusable(true);
        folderPopup.setOutsideTouchable(true);

        // A background drawable must be set for outside touches to dismiss the popup on older
        // Android versions.
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        // 背景半透明
        setWindowAlpha(0.5f);
        titleIcon.setImageResource(R.drawable.arrow_up_icon);
        folderPopup.showAsDropDown(titleLayout, 0, 0);
        // Undoes the dimming and arrow change made just above when the popup closes.
        folderPopup.setOnDismissListener(new FolderDismissListener());

        // popWindow条目单击监听器
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                selectedFolder = folders.get(position);
                // Order matters: loadFolderMedia must replace mediaItems before the grid receives
                // the new list.
                loadFolderMedia();
                folderListAdapter.updateFolders(folders,selectedFolder);
                mediaGridAdapter.setItems(mediaItems);

                if (folderPopup != null) {
                    folderPopup.dismiss();
                }
            }
        });
    }

    /**
     * Restores full window opacity and the down arrow on any dismissal, whether by a folder pick
     * or an outside touch.
     */
    class FolderDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);// 关闭弹出框时恢复窗口透明度
            titleIcon.setImageResource(R.drawable.arrow_down_icon);
        }
    }
    // 设置窗口透明度
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind the popup, and 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A returned edited path ends this screen with that path; a missing path leaves the
            // picker open.
            if(requestCode == REQUEST_VIDEO_EDIT) {
                if (data != null) {
                    String targetPath = data.getStringExtra("TARGET_VIDEO_PATH");
                    // 视频编辑完成后，本类直接结束把视频的path返回给上一级
                    if (targetPath != null) {
                        Intent result = new Intent();
                        result.putExtra(EXTRA_RESULT_VIDEO_PATH, targetPath);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            } else if(requestCode == REQUEST_PREVIEW_SELECT) {
                // A confirmed preview always ends this screen with RESULT_OK, even when the list
                // is missing and the intent holds no extra.
                if (data != null) {
                    List<BBTVideoUtil.MediaItem> selected = data.getParcelableArrayListExtra("RESULT_SELECT_MEDIA_LIST");
                    Intent intent = new Intent();
                    if (selected != null) {
                        intent.putParcelableArrayListExtra(EXTRA_MULTI_SELECTED_LIST, (ArrayList<? extends Parcelable>) selected);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if(resultCode == RESULT_CANCELED) {
            // A cancelled preview still returns its picks, and these are copied into the grid and
            // the button so both match the preview.
            if(requestCode == REQUEST_PREVIEW_SELECT) {
                if (data != null) {
                    List<BBTVideoUtil.MediaItem> selected = data.getParcelableArrayListExtra("RESULT_SELECT_MEDIA_LIST");
                    if (selected != null) {
                        updateNextButton(selected.size());
                        mediaGridAdapter.setSelected(selected);
                        mediaGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops a pending scan-finished message; a message sent after this point is stopped by the
        // destroyed flag.
        handler.removeCallbacksAndMessages(null);
        // Dismissed here so the dialog's window doesn't outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
