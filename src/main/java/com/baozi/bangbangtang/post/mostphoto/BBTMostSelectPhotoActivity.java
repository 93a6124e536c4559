/*
 * Lets the user pick up to maxSelect JPEG or PNG photos from shared storage, browsing them one
 * folder at a time. onCreate reads the intent extras and wires the buttons, then loadFolders scans
 * on a worker thread to fill folders and choose currentFolder. It then posts to handler, which
 * hides the progress dialog and calls initPhotoGrid on the main thread. The picked paths live in
 * the static SelectPhotoAdapter.selectedPaths, which the preview screen also reads and onDestroy
 * clears. In add mode (addPhotoState) the picked items come back through onActivityResult and are
 * passed to this screen's caller with setResult before it finishes.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.app.Activity;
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
import com.baozi.bangbangtang.model.LookItem;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BBTMostSelectPhotoActivity extends BaseActivity {

    private TextView cancelButton;
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView titleIcon;
    /**
     * Its label shows the selected count and is redrawn from both onCountChanged and
     * onActivityResult.
     */
    public TextView nextButton;
    private GridView photoGrid;          //显示图片的gridveiw

    /**
     * Used only to size the folder popup at three fifths of the screen height.
     */
    private int screenHeight = 0;  // 屏幕高度
    private String tempDir;
    private File tempFile;

    private PopupWindow folderPopup;
    private View popupView;
    private FolderAdapter folderAdapter;

    private ListView folderList;

    private ProgressDialog progressDialog;
    private boolean destroyed;

    private int screenWidth;
    /**
     * When the image query returns anything, the first entry is the synthetic all-photos folder,
     * followed by one entry per distinct parent directory in cursor order. FolderAdapter is built
     * on this same list, and its indexes match the popup rows.
     */
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();      //文件夹list
    /**
     * Keeps each directory from being added twice during the scan; it is set to null once the scan
     * ends.
     */
    private HashSet<String> seenDirs = new HashSet<String>();               //文件夹名list
    private int cameraCount;

    private SelectPhotoAdapter photoAdapter;

    /**
     * The folder whose photos fill the grid. The scan sets it to the all-photos folder, and a
     * folder named "/Camera" replaces that if one is found. Popup clicks change it, and it stays
     * null when nothing was found.
     */
    private ImageFolder currentFolder;
    /**
     * Sum of the per-folder file counts from the directory listings, not the number of cursor
     * rows.
     */
    int totalCount = 0;
    private List<String> photoPaths = new ArrayList<String>();

    private String flagId;


    /**
     * Defaults to 9 and is replaced in onCreate by the KEY_SELECT_NUM_MAX extra.
     */
    private int maxSelect = 9;              //最大选图数
    /**
     * When true, the screens after this one are started for a result, and their picked items are
     * handed back to this activity's caller.
     */
    private boolean addPhotoState = false;
    /**
     * Paths passed in as already chosen; they go to both the grid adapter and the preview screen.
     * The field stays null when the extra is missing.
     */
    private ArrayList<String> grayList;
    public static final String KEY_SELECT_NUM_MAX = "set_photo_select_num_max";
    public static final String KEY_ADD_PHOTO_STATE = "data_add_photo_state";
    public static final String KEY_GRAY_PHOTO_LIST = "data_gray_photo_list";
    public static final int REQUEST_PREVIEW = 11;
    /**
     * Holds the same value, 33, as BBTPreviewPhotoActivity.REQUEST_POINT.
     */
    public static final int REQUEST_POINT = 33;

    public static final String KEY_FLAG_ID = "FLAG_ID";

    /**
     * Marker dir value: loadFolderPhotos sees it and queries every image instead of one directory.
     */
    public static final String ALL_FOLDER_DIR = ":all";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_select_photo);


        // A missing extra keeps the limit at 9; launch() always supplies one.
        maxSelect = getIntent().getIntExtra(KEY_SELECT_NUM_MAX, 9);


        //获取flag
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Never read here, only forwarded to BBTMostPhotoPointActivity.
            flagId = bundle.getString(KEY_FLAG_ID);
        }

        //获取屏幕高度
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // These come from the default display's metrics in pixels, so a 1080x1920 screen gives
        // screenHeight 1920.
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;


        //获取已经选择的图片
        Bundle bundleGray = getIntent().getExtras();
        if (bundleGray != null) {
            grayList = bundleGray.getStringArrayList(KEY_GRAY_PHOTO_LIST);
            // getBoolean yields false when the key is absent, which means normal mode.
            addPhotoState = bundleGray.getBoolean(KEY_ADD_PHOTO_STATE);
        }

        //初始化控件
        cancelButton = (TextView) findViewById(R.id.bbt_most_select_photo_cancel);
        // Leaves without setting a result, so a caller in add mode receives RESULT_CANCELED.
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        titleLayout = (LinearLayout) findViewById(R.id.bbt_most_select_photo_title_layout);
        titleText = (TextView) findViewById(R.id.bbt_most_select_photo_title_text);
        titleIcon = (ImageView) findViewById(R.id.bbt_most_select_photo_title_icon);
        nextButton = (TextView) findViewById(R.id.bbt_most_select_photo_title_next);
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {


                // With nothing selected the tap does nothing. Otherwise each selected path becomes
                // a LookItem in the order selectedPaths iterates.
                if (SelectPhotoAdapter.selectedPaths.size() > 0) {
                    List<LookItem> mList = new ArrayList<LookItem>();
                    for (String path : SelectPhotoAdapter.selectedPaths) {
                        LookItem item = new LookItem();
                        item.mPicPath = path;
                        mList.add(item);
                    }
                    //点击下一步按钮
                    Intent mIntent = new Intent(BBTMostSelectPhotoActivity.this, BBTMostPhotoPointActivity.class);
                    Bundle mBundle = new Bundle();
                    // The keys are literal strings, and onActivityResult reads
                    // "set_look_item_list" back under the same name.
                    mBundle.putSerializable("set_look_item_list", (Serializable) mList);
                    mBundle.putSerializable("data_add_photo", addPhotoState);
                    mBundle.putSerializable(KEY_FLAG_ID, flagId);
                    mIntent.putExtras(mBundle);
                    // Only add mode waits for a result, so the REQUEST_POINT branch of
                    // onActivityResult can pass the items upward. In normal mode this screen stays
                    // open underneath.
                    if (addPhotoState) {
                        startActivityForResult(mIntent, REQUEST_POINT);
                    } else {
                        startActivity(mIntent);
                    }

                }

            }
        });

        // The grid must be found before loadFolders, because the handler later calls
        // initPhotoGrid, which sets its adapter.
        photoGrid = (GridView) findViewById(R.id.bbt_most_select_photo_grid_view);

        //加载文件夹
        loadFolders();

        //标题栏点击事件
        bindTitleClick();

    }


    /**
     * 扫描所有图片
     */
    private void loadFolders() {
        // Without mounted storage no dialog is shown and nothing is scanned, so the handler never
        // fires and the grid keeps no adapter.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();

        } else {
            /**
             * 显示进度条
             */
            progressDialog = ProgressDialog.show(this, null,
                    "正在加载...");

            // The worker thread writes folders, currentFolder and totalCount. The main thread
            // reads them only after the handler message, which is sent last.
            new Thread(new Runnable() {
                @Override
                public void run() {


                    // The all-photos folder takes its cover from the first item that
                    // queryImages(null) returns and its count from that list's size.
                    List<BBTVideoUtil.MediaItem> imgList = BBTVideoUtil.queryImages(null);
                    if (imgList != null && imgList.size() > 0) {
                        //加全部图片文件夹
                        ImageFolder allFolder = new ImageFolder();
                        allFolder.setDir(ALL_FOLDER_DIR);
                        allFolder.setFirstImagePath(imgList.get(0).path);
                        allFolder.setName(getResources().getString(R.string.text_image_all_files));
                        allFolder.setCount(imgList.size());
                        folders.add(allFolder);
                        currentFolder = allFolder;
                    }

                    // The MediaStore query asks only for image/jpeg or image/png rows, sorted by
                    // DATE_MODIFIED with no DESC, so oldest first.
                    Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    ContentResolver mContentResolver = BBTMostSelectPhotoActivity.this.getContentResolver();

                    //获取png jpg的图片
                    Cursor mCursor = mContentResolver.query(mImgUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED);

                    String firstImage = null;

                    //遍历图片
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        if (path != null) {
                            if (firstImage == null) {
                                firstImage = path;
                            }
                            File parentFile = new File(path).getParentFile();
                            if (parentFile != null) {
                                String dirPath = parentFile.getAbsolutePath();
                                // The first row seen in a directory becomes its cover. For
                                // example, rows /a/1.jpg, /a/2.jpg and /b/3.png give two folders:
                                // /a with cover 1.jpg, and /b with cover 3.png.
                                if (seenDirs.contains(dirPath)) {
                                    continue;
                                } else {
                                    seenDirs.add(dirPath);
                                }

                                //图片文件夹
                                ImageFolder imageFolder = new ImageFolder();
                                imageFolder.setDir(dirPath);

                                imageFolder.setFirstImagePath(path);


                                //获取文件夹下所有图片列表
                                if (parentFile.list() != null) {
                                    int picSize = parentFile.list(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            if (filename.endsWith(".jpg")
                                                    || filename.endsWith(".png")
                                                    || filename.endsWith(".jpeg")) {
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    }).length;

                                    totalCount += picSize;
                                    imageFolder.setCount(picSize);
                                    folders.add(imageFolder);
                                    // Because folders are visited in cursor order, the last folder
                                    // whose name equals "/Camera" becomes currentFolder, replacing
                                    // the all-photos default.
                                    if (imageFolder.getName().equals("/Camera")) {
                                        cameraCount = picSize;
                                        currentFolder = imageFolder;
                                    }
                                }

                            }
                        }
                    }
                    // The cursor is closed only after the loop has visited every row.
                    mCursor.close();
                    seenDirs = null;
                    //发出完成扫描的消息
                    handler.sendEmptyMessage(0x110);
                }

            }).start();

        }
    }

    /**
     * 扫描完成后初始化gridview
     */
    private void initPhotoGrid() {
        // Builds photoPaths for currentFolder before the adapter is created. An empty result only
        // shows a toast, and the adapter is still attached.
        loadFolderPhotos();
        if (photoPaths.size() == 0) {
            Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
        }
        photoAdapter = new SelectPhotoAdapter(this, photoPaths, maxSelect, addPhotoState, grayList);
        photoAdapter.setOnSelectListener(new SelectPhotoAdapter.OnPhotoSelectListener() {
            @Override
            public void onPhotoClicked(String path) {

            }

            @Override
            public void onPreviewRequested(int position) {

                // The preview gets a copy of photoPaths, so position indexes into the same order
                // the grid shows.
                Intent mIntent = new Intent(BBTMostSelectPhotoActivity.this, BBTPreviewPhotoActivity.class);
                Bundle mBundle = new Bundle();
                ArrayList<String> arrayList = new ArrayList<>();
                for (String path : photoPaths) {
                    arrayList.add(path);
                }
                mBundle.putStringArrayList(BBTPreviewPhotoActivity.KEY_PHOTO_LIST, arrayList);
                mBundle.putInt(BBTPreviewPhotoActivity.KEY_POSITION, position);
                mBundle.putStringArrayList(BBTPreviewPhotoActivity.KEY_SELECT_LIST, grayList);
                mBundle.putBoolean(BBTPreviewPhotoActivity.KEY_ADD_PHOTO, addPhotoState);
                mIntent.putExtras(mBundle);
                startActivityForResult(mIntent, REQUEST_PREVIEW);
            }

            @Override
            public void onCountChanged(int count) {
                // For example, count 3 gives the label "完成(3)" with the dark colour and the ok
                // background. Zero restores the plain grey label.
                if (count > 0) {
                    nextButton.setText("完成" + "(" + String.valueOf(count) + ")");
                    nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
                } else {
                    nextButton.setText("完成");
                    nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
                    nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
                }

            }
        });
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * 加载图片
     */
    private void loadFolderPhotos() {
        // currentFolder is null when the scan found no images. photoPaths then keeps its previous
        // list.
        if (currentFolder == null) {
            Toast.makeText(getApplicationContext(),
                    R.string.text_video_files_empty, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // A fresh list is made on each call, which is why the popup click must push it into
            // the adapter with setPaths.
            photoPaths = new ArrayList<String>();
            String path = currentFolder.getDir();
            if (path != null) {
                if (path.equals(ALL_FOLDER_DIR)) {
                    photoPaths = toPaths(BBTVideoUtil.queryImages(null));
                } else {
                    photoPaths = toPaths(BBTVideoUtil
                            .queryImages(path));
                }
            }
        }
    }

    /**
     * Maps media items to their paths in the same order. A null input gives an empty list.
     */
    private List<String> toPaths(List<BBTVideoUtil.MediaItem> datas) {
        if (datas == null) {
            return new ArrayList<String>();
        }
        List<String> paths = new ArrayList<String>();
        for (BBTVideoUtil.MediaItem mediaItem : datas) {
            paths.add(mediaItem.path);
        }

        return paths;
    }

    /**
     * 文件夹PopupWindow
     */
    private void showFolderPopup() {
        // The popup, its view and FolderAdapter are built on first open only, and later opens
        // reuse them. Because the adapter is built on the shared folders list, it sees the scan's
        // result.
        if (folderPopup == null) {
            popupView = LayoutInflater.from(this).inflate(
                    R.layout.image_select_dirlist, null);
            folderList = (ListView) popupView.findViewById(R.id.id_list_dirs);
            // The height is three fifths of the screen, for example (1920 * 3) / 5 = 1152 pixels.
            folderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                    (screenHeight * 3) / 5);

            folderAdapter = new FolderAdapter(this, folders);

            folderList.setAdapter(folderAdapter);
        }

        //popupWindow配置
        folderPopup.setFocusable(true);
        folderPopup.setOutsideTouchable(true);
        // A background drawable is what lets a focusable, outside-touchable PopupWindow close on
        // outside taps and back.
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        // Dims the whole activity window. PopupDismissListener restores the alpha to 1 and flips
        // the arrow back.
        setWindowAlpha(0.5f);
        titleIcon.setImageResource(R.drawable.arrow_up_icon);

        //显示PopupWindow
        folderPopup.showAsDropDown(titleLayout, 0, 0);

        // Both listeners are set again on every open and replace the previous ones.
        folderPopup.setOnDismissListener(new PopupDismissListener());
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //选择文件夹，更新图片list
                titleText.setText(folders.get(position).getName());
                // currentFolder must change before loadFolderPhotos, which reads it. The static
                // selection is not cleared, so picks from other folders still count.
                currentFolder = folders.get(position);
                loadFolderPhotos();

                // Clears every flag first so that only the tapped folder ends up marked.
                for (int i = 0; i < folders.size(); i++) {
                    folders.get(i).setSelected(false);
                }

                folders.get(position).setSelected(true);
                folderAdapter.updateFolders(folders, folders.get(position));
                photoAdapter.setPaths(photoPaths);

                if (folderPopup != null) {
                    folderPopup.dismiss();
                }


            }
        });
    }

    /**
     * 设置背影阴影
     */
    public void setWindowAlpha(float bgAlpha) {
        // Alpha applies to the whole window. 0.5 dims the content behind the popup, and 1.0 makes
        // it opaque again.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void bindTitleClick() {
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });
    }



    /**
     * 标题popupwindow消失时的监听事件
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
        // Only RESULT_OK is handled. The preview returns it with no data on back or cancel.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PREVIEW:
                    // In add mode, data from the preview means items came back from the point
                    // screen, so they are forwarded unchanged. Null data, from back or cancel,
                    // keeps this screen open.
                    if (addPhotoState) {
                        if (data != null) {
                            List<LookItem> lookItemList = (List<LookItem>) data.getSerializableExtra("set_look_item_list");
                            //返回数据  添加
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("set_look_item_list", (Serializable) lookItemList);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // The preview may have changed the shared selectedPaths, so the label and
                        // the grid are refreshed from it.
                        int count = SelectPhotoAdapter.selectedPaths.size();
                        if (count > 0) {
                            nextButton.setText("完成" + "(" + String.valueOf(count) + ")");
                            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
                        } else {
                            nextButton.setText("完成");
                            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
                            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
                        }
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_POINT:
                    // Forwards the point screen's items to this screen's caller and closes,
                    // completing add mode.
                    if (data != null) {
                        List<LookItem> lookItemList = (List<LookItem>) data.getSerializableExtra("set_look_item_list");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("set_look_item_list", (Serializable) lookItemList);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * 打开图片选择
     */
    public static void launch(Activity context, int max) {
        // Starts in normal mode, with no already-chosen list and no result expected.
        if (context != null) {
            Intent intent = new Intent(context, BBTMostSelectPhotoActivity.class);
            intent.putExtra(KEY_SELECT_NUM_MAX, max);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the flag, removing pending messages and dismissing the dialog together stop a
        // scan that ends after destruction from touching views.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Clearing the static selection makes the next picker start empty, since the set outlives
        // this instance.
        SelectPhotoAdapter.selectedPaths.clear();
    }

    /**
     * The handler is created on the main thread during construction, so handleMessage runs there.
     * It ignores msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /**
             * 隐藏进度条
             */
            if (destroyed) {
                return;
            }
            progressDialog.dismiss();

            initPhotoGrid();
        }
    };
}
