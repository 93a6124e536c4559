/*
 * Lets the user pick photos, or photos and videos, from device storage, with a folder popup that
 * switches which set fills the grid. onCreate reads the mode extras and clears the adapter's
 * shared static selection. It then calls loadMedia, which scans on a background thread and fills
 * folderList. The list gets an aggregate ":all" entry, a ":video" entry in video mode, and one
 * entry per MediaStore image directory. When the scan ends, the thread posts a message to the
 * main-thread handler, which fills the grid from currentFolder. Tapping a photo either opens the
 * crop screen for a course cover or returns the path at once under "cover_photo_data". A crop
 * result is passed back under the same key.
 */
package com.baozi.bangbangtang.post.course;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BBTCourseSelectCoverActivity extends BaseActivity {
    public static final int REQUEST_CODE = 12;
    public static final String EXTRA_IS_COURSE_COVER = "is_course_cover";
    public static final String EXTRA_IS_MOST_SELECT = "is_most_select";
    public static final String EXTRA_SELECT_MOST_PHOTO_NUM = "select_most_photo_num";
    public static final String EXTRA_IS_SCAN_VIDEO = "is_scan_video";
    public static final String EXTRA_GET_COVER_DATA = "get_cover_data";
    /**
     * Both keys start with ":", which keeps them apart from real folder entries; those hold
     * absolute paths.
     */
    public static final String ALL_DIR_KEY = ":all";
    public static final String VIDEO_DIR_KEY = ":video";
    public boolean isMostSelect;
    private int screenWidth;
    private int screenHeight;
    private ProgressDialog loadingDialog;
    private boolean destroyed;
    public View dirView;
    public List<ImageFolder> folderList = new ArrayList<ImageFolder>();
    public List<BBTVideoUtil.MediaItem> mediaItems = new ArrayList<>();
    public FolderAdapter dirAdapter;
    public SelectablePhotoAdapter gridAdapter;
    public TextView nextButton;
    /**
     * Makes sure each directory gets only one folder entry during the scan. It is set to null once
     * the scan ends.
     */
    private HashSet<String> scannedDirs = new HashSet<String>();
    public GridView gridView;
    public LinearLayout titleLayout;
    public TextView titleText;
    public ImageView titleIcon;
    public ImageFolder currentFolder;
    public LinearLayout cancelButton;
    /**
     * Sums the per-directory picture counts found by the scan.
     */
    int totalCount = 0;
    private int cameraCount;
    public int maxSelectNum;
    public ListView dirListView;
    public PopupWindow popupWindow;
    public boolean isCourseCover;
    public boolean isScanVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_course_select_photo);
        isCourseCover = getIntent().getBooleanExtra(EXTRA_IS_COURSE_COVER, false);
        // true means multi-select with a Next button; false hides that button.
        isMostSelect = getIntent().getBooleanExtra(EXTRA_IS_MOST_SELECT, true); //选择几张照片
        isScanVideo = getIntent().getBooleanExtra(EXTRA_IS_SCAN_VIDEO, false);
        // This caps the number of picked items and defaults to 9.
        maxSelectNum = getIntent().getIntExtra(EXTRA_SELECT_MOST_PHOTO_NUM, 9); //最多选择照片的数量, 默认为9张
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The selection is static on SelectablePhotoAdapter, so it is cleared here; otherwise
        // choices from an earlier launch would carry over.
        SelectablePhotoAdapter.selectedItems.clear();

        cancelButton = (LinearLayout) findViewById(R.id.bbt_course_select_photo_cancel);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        titleLayout = (LinearLayout) findViewById(R.id.bbt_course_select_photo_title_layout);
        titleText = (TextView) findViewById(R.id.bbt_course_select_photo_title_text);
        titleIcon = (ImageView) findViewById(R.id.bbt_course_select_photo_title_icon);
        nextButton = (TextView) findViewById(R.id.bbt_course_select_photo_title_next);
        if (!isMostSelect) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Next returns RESULT_OK with no data. The chosen items exist only in
                // SelectablePhotoAdapter.selectedItems.
                setResult(RESULT_OK);
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.bbt_course_select_photo_grid_view);
        loadMedia();
        setupTitleClick();
    }

    private void loadMedia() {
        // Without mounted external storage, a toast is shown, no scan runs and the grid adapter is
        // never set.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");
        // The thread writes folderList and currentFolder. The main thread reads them in
        // loadMediaGrid, which runs only after the handler message, so that message must be sent
        // last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // In video mode, the aggregate entry counts images and videos together. Its cover
                // is the first item's custom thumbnail if that item is a video, or the item's own
                // path if it is an image.
                if (isScanVideo) {
                    List<BBTVideoUtil.MediaItem> mediaItems = BBTVideoUtil.queryMedia(null);
                    if (mediaItems != null && mediaItems.size() > 0) {
                        BBTVideoUtil.MediaItem item = mediaItems.get(0);
                        ImageFolder imageFolder = new ImageFolder();
                        imageFolder.setDir(ALL_DIR_KEY);
                        imageFolder.setName(getResources().getString(R.string.text_video_and_iamge_all_files));
                        imageFolder.setCount(mediaItems.size());
                        if (item.isVideo) {
                            imageFolder.setFirstImagePath(item.thumbPathCustom);
                        } else {
                            imageFolder.setFirstImagePath(item.path);
                        }
                        folderList.add(imageFolder);
                        // The aggregate entry becomes the default folder. A later "/Camera" entry
                        // can replace it.
                        currentFolder = imageFolder;
                    }

                    List<BBTVideoUtil.MediaItem> items = BBTVideoUtil.queryVideos(null);
                    if (items != null && items.size() > 0) {
                        // Each extracted frame refreshes both adapters on the UI thread. The
                        // adapters may still be null while the scan runs, hence the null checks.
                        BBTVideoUtil.getInstance().extractFrames(items, new BBTVideoUtil.MediaThumbListener() {
                            @Override
                            public void onFrameExtracted(BBTVideoUtil.MediaItem item, String thumbPath) {
                                BBTCourseSelectCoverActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gridAdapter != null) {
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                        if (dirAdapter != null) {
                                            dirAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                        BBTVideoUtil.MediaItem item = items.get(0);
                        ImageFolder imageFolder = new ImageFolder();
                        imageFolder.setDir(VIDEO_DIR_KEY);
                        imageFolder.setFirstImagePath(item.thumbPathCustom);
                        imageFolder.setName(getResources().getString(R.string.text_video_all_files));
                        imageFolder.setCount(items.size());
                        folderList.add(imageFolder);
                    }
                } else {
                    List<BBTVideoUtil.MediaItem> mediaItems = BBTVideoUtil.queryImages(null);
                    if (mediaItems != null && mediaItems.size() > 0) {
                        BBTVideoUtil.MediaItem item = mediaItems.get(0);
                        ImageFolder imageFolder = new ImageFolder();
                        imageFolder.setDir(ALL_DIR_KEY);
                        imageFolder.setFirstImagePath(item.path);
                        imageFolder.setName(getResources().getString(R.string.text_image_all_files));
                        imageFolder.setCount(mediaItems.size());
                        folderList.add(imageFolder);
                        currentFolder = imageFolder;
                    }
                }

                //扫描手机存储的所有图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = BBTCourseSelectCoverActivity.this.getContentResolver();
                Cursor cursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                String firstImage = null;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        File parentFile = new File(path).getParentFile();
                        if (parentFile != null) {
                            String dir = parentFile.getAbsolutePath();
                            // A directory gets its entry the first time one of its images appears.
                            // That image becomes the entry's cover.
                            if (!scannedDirs.contains(dir)) {
                                scannedDirs.add(dir);
                                ImageFolder imageFolder = new ImageFolder();
                                imageFolder.setDir(dir);
                                imageFolder.setFirstImagePath(path);
                                // The directory is already marked as scanned here, so a directory
                                // that cannot be listed is skipped for good.
                                if (parentFile.list() == null) continue;
                                // Files are counted by extension from the directory listing, not
                                // from MediaStore, and the match is case-sensitive. For example,
                                // a.jpg, b.PNG and c.gif count as 1.
                                int picCount = parentFile.list(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                                            return true;
                                        }
                                        return false;
                                    }
                                }).length;
                                totalCount += picCount;
                                imageFolder.setCount(picCount);
                                folderList.add(imageFolder);
                                // A folder entry whose name is "/Camera" becomes the current
                                // folder, overriding the aggregate default.
                                if (imageFolder.getName().equals("/Camera")) {
                                    cameraCount = picCount;
                                    currentFolder = imageFolder;
                                }
                            }
                        }
                    }
                }
                cursor.close();
                scannedDirs = null;
                // The handler ignores the message code, so any message starts the grid build.
                handler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A scan that ends after onDestroy must not dismiss the dialog or build the grid.
            if (destroyed) {
                return;
            }
            loadingDialog.dismiss();
            loadMediaGrid();
        }
    };

    /**
     * Fills mediaItems from currentFolder, then builds a new adapter on it and wires its
     * callbacks.
     */
    public void loadMediaGrid() {
        loadFolderItems();
        // If loadFolderItems returned early with no folder, mediaItems is still empty, so this
        // toast shows as well as the one in loadFolderItems.
        if (mediaItems.size() == 0) {
            Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
        }
        gridAdapter = new SelectablePhotoAdapter(this, mediaItems, isMostSelect, maxSelectNum);
        gridAdapter.setListener(new SelectablePhotoAdapter.SelectionListener() {
            @Override
            public void onPhotoClicked(String path) {
                // Course covers go through the crop screen with REQUEST_CODE, and onActivityResult
                // passes its path back. Other covers return the tapped path directly.
                if (isCourseCover) {
                    Intent i = new Intent(BBTCourseSelectCoverActivity.this, BBTCourseCoverCutActivity.class);
                    i.putExtra(BBTCourseCoverCutActivity.EXTRA_FILE_URI, path);
                    i.putExtra(BBTCourseCoverCutActivity.EXTRA_FILE_URI, path);
                    startActivityForResult(i, REQUEST_CODE);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cover_photo_data", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onSelectionChanged(int count) {
                // For example, a count of 3 puts "(3)" after the label and switches to the active
                // colour and background. A count of 0 restores the inactive style.
                if (count > 0) {
                    nextButton.setText("下一步(" + String.valueOf(count) + ")");
                    nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
                } else {
                    nextButton.setText("下一步");
                    nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
                    nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
                }
            }

            @Override
            public void onPreviewRequested(int index) {

            }
        });
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Replaces mediaItems with a fresh query for currentFolder. The ":all" key queries all media
     * or all images depending on the mode, ":video" queries all videos, and any other key queries
     * that directory. It runs on the main thread.
     */
    private void loadFolderItems() {
        if (currentFolder == null) {
            Toast.makeText(getApplicationContext(), R.string.text_video_files_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        mediaItems = new ArrayList<>();
        String dirPath = currentFolder.getDir();
        // A folder with a null dir leaves mediaItems as the new empty list.
        if (dirPath != null) {
            if (dirPath.equals(ALL_DIR_KEY)) {
                if (isScanVideo) {
                    mediaItems = BBTVideoUtil.queryMedia(null);
                } else {
                    mediaItems = BBTVideoUtil.queryImages(null);
                }
            } else if (dirPath.equals(VIDEO_DIR_KEY)) {
                mediaItems = BBTVideoUtil.queryVideos(null);
            } else {
                if (isScanVideo) {
                    mediaItems = BBTVideoUtil.queryMedia(dirPath);
                } else {
                    mediaItems = BBTVideoUtil.queryImages(dirPath);
                }
            }
        }
    }

    private void setupTitleClick() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });
    }

    /**
     * The popup, its list and FolderAdapter are built on the first call and reused afterwards. The
     * adapter shares folderList.
     */
    private void showFolderPopup() {
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            dirView = inflater.inflate(R.layout.image_select_dirlist, null);
            dirListView = (ListView) dirView.findViewById(R.id.id_list_dirs);
            // The popup is three fifths of the screen height; for example, 1920 px gives 1152.
            popupWindow = new PopupWindow(dirView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 3 / 5);
            dirAdapter = new FolderAdapter(this, folderList);
            dirListView.setAdapter(dirAdapter);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The window is dimmed to half opacity while the popup is open. PopupDismissListener
        // restores it.
        setWindowAlpha(0.5f);
        titleIcon.setImageResource(R.drawable.arrow_up_icon);
        popupWindow.showAsDropDown(titleLayout, 0, 0);
        popupWindow.setOnDismissListener(new PopupDismissListener());

        // Selecting a folder updates the title, requeries mediaItems, marks the chosen folder in
        // the folder adapter and hands the new list to the grid, then closes the popup.
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titleText.setText(folderList.get(position).getName());
                currentFolder = folderList.get(position);
                loadFolderItems();
                dirAdapter.updateFolders(folderList, currentFolder);
                gridAdapter.setItems(mediaItems);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Undoes what showFolderPopup changes: it restores full window opacity and the down arrow.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
            titleIcon.setImageResource(R.drawable.arrow_down_icon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result forwards the crop path. A cancelled
        // crop leaves the picker open.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("cover_photo_data", data.getStringExtra(EXTRA_GET_COVER_DATA));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set and pending messages are dropped, so a scan that finishes later does
        // nothing.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
