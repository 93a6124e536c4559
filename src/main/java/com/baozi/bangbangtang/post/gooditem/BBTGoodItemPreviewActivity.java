/*
 * Full-screen pager that previews a media list passed in the intent. The user can page through it
 * and delete the item being shown. The title reads "current/total". currentIndex follows the
 * selected page and decides which item the delete button removes. Both the back button and
 * deleting the last item return RESULT_OK with the remaining list. Autoplay in the pager adapter
 * is switched on in onResume and off in onPause.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil.MediaItem;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBTGoodItemPreviewActivity extends BaseActivity {

    /**
     * Intent keys for the list, the starting page and title visibility; the list key also carries
     * the result back.
     */
    public static final String EXTRA_MEDIA_ITEM_LIST = "MEDIA_ITEM_LIST";
    public static final String EXTRA_CURRENT_INDEX = "CURRENT_INDEX";
    public static final String EXTRA_SHOW_TITLE = "SHOW_TITLE";

    private ViewPager viewPager;
    private TextView titleView;
    private MediaPagerAdapter pagerAdapter;

    private List<MediaItem> mediaItems;
    private int currentIndex;
    private boolean showTitle = true;

    private TextView backButton;
    private TextView deleteButton;

    @Override
    public void onResume() {
        super.onResume();
        // onCreate always runs before onResume, so pagerAdapter already exists here.
        pagerAdapter.setAutoPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.setAutoPlay(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooditem_preview);

        Bundle bundle = getIntent().getExtras();
        // Without extras, mediaItems stays null and currentIndex stays 0.
        if (bundle != null) {
            mediaItems = (List<MediaItem>) bundle.getSerializable(EXTRA_MEDIA_ITEM_LIST);
            currentIndex = bundle.getInt(EXTRA_CURRENT_INDEX);
            // The title is shown when this extra is absent.
            showTitle = bundle.getBoolean(EXTRA_SHOW_TITLE, true);
        }

        backButton = (TextView) findViewById(R.id.bbt_gooditem_preview_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                // The cast needs the list to be an ArrayList at runtime.
                intent.putParcelableArrayListExtra(BBTGoodItemPreviewActivity.EXTRA_MEDIA_ITEM_LIST, (ArrayList<MediaItem>) mediaItems);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_deepdown, R.anim.activity_deepdown_exit);
            }
        });

        titleView = (TextView) findViewById(R.id.bbt_gooditem_preview_title);
        updateTitle(currentIndex);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        deleteButton = (TextView) findViewById(R.id.bbt_gooditem_preview_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex >= 0 && currentIndex < mediaItems.size()) {
                    MediaItem item = mediaItems.get(currentIndex);
                    // A video item's file is deleted from storage; image items are only removed
                    // from the list.
                    if (item.isVideo) {
                        try {
                            File file = new File(item.path);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                    }
                    // currentIndex is left unchanged, so it now points at the next item; deleting
                    // index 1 of 3 shows the former third item and the title "2/2".
                    mediaItems.remove(currentIndex);
                }
                pagerAdapter.notifyDataSetChanged();
                updateTitle(currentIndex);

                // Once the last item is removed, the empty list is returned and the screen closes.
                if (mediaItems.size() == 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(BBTGoodItemPreviewActivity.EXTRA_MEDIA_ITEM_LIST, (ArrayList<MediaItem>) mediaItems);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_deepdown, R.anim.activity_deepdown_exit);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.bbt_gooditem_preview_view_pager);
        pagerAdapter = new MediaPagerAdapter(this, mediaItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index in sync so delete removes the page the user is looking at.
                currentIndex = position;

                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shown 1-based: position 0 with 4 items gives "1/4".
     */
    public void updateTitle(int position) {
        titleView.setText(String.valueOf(position + 1) + "/" + String.valueOf(mediaItems.size()));
    }
}
