/*
 * Pager for picking media, with a selection limit. It reads from the intent the full list, a start
 * position, the items already selected, a grey list and the maximum count. The adapter gets the
 * maximum minus the grey count. It reports changes through onSelectionChanged, and each change
 * refreshes the next button. The next button returns the selection with RESULT_OK only when
 * something is selected. Cancel returns RESULT_CANCELED but still attaches the adapter's
 * selection.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil.MediaItem;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BBTGoodItemPreviewSelectActivity extends BaseActivity {

    public static final String EXTRA_MEDIA_LIST = "MEDIA_LIST";
    public static final String EXTRA_MEDIA_SELECT_POSITION = "MEDIA_SELECT_POSITION";
    public static final String EXTRA_MEDIA_SELECT_LIST = "MEDIA_SELECT_LIST";
    /**
     * Grey items count against the maximum before the adapter is created.
     */
    public static final String EXTRA_GREY_LIST = "GREY_LIST";
    public static final String EXTRA_MAX_SELECT_MEDIA_NUM = "MAX_SELECT_MEDIA_NUM";
    public static final String EXTRA_RESULT_SELECT_MEDIA_LIST = "RESULT_SELECT_MEDIA_LIST";

    private ViewPager viewPager;

    private ArrayList<MediaItem> mediaList;
    private ArrayList<MediaItem> selectedMediaList;
    private ArrayList<MediaItem> greyMediaList;
    private int selectPosition;

    private TextView nextButton;

    private View cancelButton;
    private SelectablePagerAdapter pagerAdapter;

    public int maxSelectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooditem_preview_select);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mediaList = bundle.getParcelableArrayList(EXTRA_MEDIA_LIST);
            selectPosition = bundle.getInt(EXTRA_MEDIA_SELECT_POSITION);
            selectedMediaList = bundle.getParcelableArrayList(EXTRA_MEDIA_SELECT_LIST);
            greyMediaList = bundle.getParcelableArrayList(EXTRA_GREY_LIST);
            // getInt gives 0 when the extra is absent, and so does the start position above.
            maxSelectNum = bundle.getInt(EXTRA_MAX_SELECT_MEDIA_NUM);
        }

        cancelButton = findViewById(R.id.bbt_gooditem_preview_select_cancal);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                // The selection goes back even on cancel, so the caller can keep changes made on
                // this screen.
                List<MediaItem> list = pagerAdapter.getSelected();
                if (list != null) {
                    intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECT_MEDIA_LIST, (ArrayList<MediaItem>) list);
                }
                // The intent carries no list when getSelected returns null.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        nextButton = (TextView) findViewById(R.id.bbt_gooditem_preview_select_next_button);

        // Called before the adapter exists; it reads only selectedMediaList.
        updateNextButton();

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                List<MediaItem> list = pagerAdapter.getSelected();
                // A tap with nothing selected does nothing and the screen stays open.
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECT_MEDIA_LIST, (ArrayList<MediaItem>) list);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        viewPager = (ViewPager)findViewById(R.id.bbt_gooditem_preview_select_viewpager);

        // Maximum 9 with 3 grey items leaves 6 for the adapter; with no grey list the full maximum
        // is used.
        int selectNumber = maxSelectNum;
        if (greyMediaList != null) {
            selectNumber = maxSelectNum - greyMediaList.size();
        }
        // updateNextButton counts selectedMediaList rather than asking the adapter, so the button
        // follows the adapter's selection only through this shared list.
        pagerAdapter = new SelectablePagerAdapter(this, mediaList, selectedMediaList, greyMediaList, selectNumber);

        pagerAdapter.setSelectListener(new SelectablePagerAdapter.SelectListener() {
            @Override
            public void onSelectionChanged() {
                updateNextButton();
            }
        });

        viewPager.setAdapter(pagerAdapter);

        Handler handler = new Handler();
        // The jump to the start position is posted 100 ms later and runs without animation, so the
        // pager first shows page 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(selectPosition, false);
            }
        }, 100);
    }

    private void updateNextButton() {
        int selected = selectedMediaList.size();
        if (selected > 0) {
            // The count is appended in parentheses; 3 selected gives "下一步(3)" with the active
            // colours and background.
            nextButton.setText("下一步" + "(" + String.valueOf(selected) + ")");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_ok_bg);
        } else {
            nextButton.setText("下一步");
            nextButton.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
            nextButton.setBackgroundResource(R.drawable.bbt_photo_selector_cancel_bg);
        }
    }

}
