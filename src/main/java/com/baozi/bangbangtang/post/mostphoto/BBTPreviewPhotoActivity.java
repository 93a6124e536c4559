/*
 * Shows the picker's photo list in a ViewPager, starting at the tapped index, so the user can
 * review and change the selection. PreviewPagerAdapter reports selection changes through
 * onSelectChanged, and updateNextButton then recounts the static SelectPhotoAdapter.selectedPaths
 * shared with the picker. The next button builds LookItems and opens BBTMostPhotoPointActivity the
 * same way the picker does. Back and cancel return RESULT_OK with no data, which makes the picker
 * refresh its count. When addPhoto is true, the point screen's items are passed back through
 * setResult.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.LookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBTPreviewPhotoActivity extends BaseActivity {
    private ViewPager pager;
    /**
     * The list arrives from the picker as a copy of its current folder's paths.
     */
    private ArrayList<String> photoList;
    private String dirPath;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Mirrors the picker's add mode and decides whether the point screen is started for a result.
     */
    private boolean addPhoto = false;

    private LinearLayout cancelLayout;
    private TextView nextButton;
    private int position;
    /**
     * The picker fills this from its already-chosen list, which may be null.
     */
    private ArrayList<String> selectList;
    private String flagId;

    public static final String KEY_PHOTO_LIST = "photo_data_list";
    public static final String KEY_DIR_PATH = "photo_dir_path";
    public static final String KEY_POSITION = "photo_select_position";
    public static final String KEY_ADD_PHOTO = "data_add_photo";
    public static final String KEY_SELECT_LIST = "data_select_list";

    public static final int REQUEST_POINT = 33;

    public static final String KEY_FLAG_ID = "FLAG_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        //获取图片数据list
        Bundle photoBundle = getIntent().getExtras();
        if (photoBundle != null) {
            photoList = photoBundle.getStringArrayList(KEY_PHOTO_LIST);
            dirPath = photoBundle.getString(KEY_DIR_PATH);
            // getInt gives 0 when the key is missing, so the first photo is shown.
            position = photoBundle.getInt(KEY_POSITION);
            selectList = photoBundle.getStringArrayList(KEY_SELECT_LIST);
            addPhoto = photoBundle.getBoolean(KEY_ADD_PHOTO);
            flagId = photoBundle.getString(KEY_FLAG_ID);
        }
        //初始化控件
        cancelLayout = (LinearLayout) findViewById(R.id.bbt_preview_photo_cancal);
        cancelLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Returns RESULT_OK with no data on purpose: the picker then refreshes its label
                // and grid instead of finishing.
                setResult(RESULT_OK);
                finish();
            }
        });
        nextButton = (TextView) findViewById(R.id.bbt_preview_photo_next_button);
        // Run once before any paging so the label matches selections made on the picker.
        updateNextButton();

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Builds the same "set_look_item_list" payload the picker sends. An empty
                // selection makes the tap do nothing.
                if (SelectPhotoAdapter.selectedPaths.size() > 0) {
                    List<LookItem> mList = new ArrayList<LookItem>();
                    for (String path : SelectPhotoAdapter.selectedPaths) {
                        LookItem item = new LookItem();
                        item.mPicPath = path;
                        mList.add(item);
                    }
                    //点击下一步按钮
                    Intent mIntent = new Intent(BBTPreviewPhotoActivity.this, BBTMostPhotoPointActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("set_look_item_list", (Serializable) mList);
                    mBundle.putBoolean("data_add_photo", addPhoto);
                    mBundle.putString(KEY_FLAG_ID, flagId);
                    mIntent.putExtras(mBundle);
                    // In add mode the result comes back to onActivityResult and travels up to the
                    // picker.
                    if (addPhoto) {
                        startActivityForResult(mIntent, REQUEST_POINT);
                    } else {
                        startActivity(mIntent);
                    }
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.bbt_preview_photo_viewpager);
        pagerAdapter = new PreviewPagerAdapter(this, photoList, dirPath, selectList, addPhoto);
        pagerAdapter.setOnPreviewListener(new PreviewPagerAdapter.OnPreviewListener() {
            @Override
            public void onSelectChanged() {
                updateNextButton();

            }
        });
        pager.setAdapter(pagerAdapter);

        // Jumps to the tapped photo 100 ms after the adapter is set, with no page animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(position, false);
            }
        }, 100);

    }

    private void updateNextButton() {
        int count = SelectPhotoAdapter.selectedPaths.size();
        if (count > 0) {
            // For example, two selected paths give the label "下一步(2)" with the active colour and
            // the ok background.
            nextButton.setText("下一步" + "(" + String.valueOf(count) + ")");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
        } else {
            nextButton.setText("下一步");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_POINT:
                    if (data != null) {
                        List<LookItem> lookItemList = (List<LookItem>) data.getSerializableExtra("set_look_item_list");
                        // Only a non-null list is forwarded. Anything else leaves this screen
                        // open.
                        if (lookItemList != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("set_look_item_list", (Serializable) lookItemList);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Matches the cancel button, so the system back key also leads the picker to refresh
        // rather than finish.
        setResult(RESULT_OK);
        finish();
    }
}
