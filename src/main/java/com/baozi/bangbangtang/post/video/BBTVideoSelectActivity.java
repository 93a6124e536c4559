/*
 * Lists the device's videos in a grid and opens the edit screen for the clip the user picks.
 * onCreate wires the views and the adapter, reads an optional flag id from the launch extras,
 * shows a loading indicator and starts a worker thread that runs loadVideos. That method queries
 * the videos and starts thumbnail extraction. It then posts the list to the UI thread, which fills
 * the adapter and hides the indicator. When a cell is tapped, the adapter reports whether the clip
 * is usable, and this screen either starts the editor or shows a dialog.
 */
package com.baozi.bangbangtang.post.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BBTVideoSelectActivity extends BaseActivity{
    public static final String EXTRA_FLAG_ID = "FLAG_ID";
    private LinearLayout titleLayout;
    private TextView titleText;
    public TextView nextText;
    private TextView cancelView;
    private GridView gridView;
    private VideoSelectAdapter adapter;
    private View noVideoLayout;
    /**
     * Taken from the launch extras and passed on to the editor only when it is non-null and
     * non-empty.
     */
    private String flagId;

    /**
     * The adapter listener reads flagId when a tap happens, not when it is set up, so reading the
     * extras after wiring the listener still reaches every tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        cancelView = (TextView) findViewById(R.id.bbt_video_select_cancel);
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        titleLayout = (LinearLayout) findViewById(R.id.bbt_video_select_title_layout);
        titleText = (TextView) findViewById(R.id.bbt_video_select_title_text);
        nextText = (TextView) findViewById(R.id.bbt_video_select_title_next);
        gridView = (GridView) findViewById(R.id.bbt_video_select_grid_view);

        // The adapter starts with an empty list so the grid can attach at once and show zero cells
        // until loadVideos supplies the real list.
        adapter = new VideoSelectAdapter(this, new ArrayList<BBTVideoUtil.MediaItem>());
        adapter.setListener(new VideoSelectAdapter.OnVideoSelectListener() {
            @Override
            public void onVideoSelected(final String videoPath, boolean isValid, final BBTVideoUtil.MediaItem item) {
                // isValid is decided by VideoSelectAdapter from the clip's extension, its duration
                // range and its path cache.
                if (isValid) {
                    Intent intent = new Intent(BBTVideoSelectActivity.this, BBTVideoEditActivity.class);
                    if (flagId != null && flagId.length() > 0) {
                        intent.putExtra(BBTVideoSelectActivity.EXTRA_FLAG_ID, flagId);
                    }
                    // The editor gets the clip's path, pixel size and duration in the same intent,
                    // so it does not have to query them again.
                    intent.putExtra("VIDEO_PATH", videoPath);
                    intent.putExtra("VIDEO_WIDTH", item.width);
                    intent.putExtra("VIDEO_HEIGHT", item.height);
                    intent.putExtra("VIDEO_DURATION", item.duration);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                } else {
                    // setCancelable(false) makes the OK button the only way to dismiss the dialog,
                    // and it leaves the user on this screen.
                    android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(BBTVideoSelectActivity.this)
                            .setTitle("")
                            .setMessage(R.string.text_video_edit_format_not_support)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .setCancelable(false)
                            .create();

                    dialog.show();
                }

            }

        });
        gridView.setAdapter(adapter);
        noVideoLayout = findViewById(R.id.bbt_video_select_no_video_layout);

        Bundle param = getIntent().getExtras();
        if (param != null) {
            flagId = param.getString(EXTRA_FLAG_ID);
        }
        // The indicator is shown before the worker starts, and it is hidden only in the runnable
        // posted at the end of loadVideos.
        showLoading(true);

        // The media query and frame extraction run off the main thread, so the screen stays
        // responsive while they work.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideos();
            }
        });

        thread.start();
    }

    /**
     * Runs on the worker thread. It touches the adapter and the views only through runOnUiThread,
     * because Android views may only be changed on the UI thread.
     */
    public void loadVideos() {
        final List<BBTVideoUtil.MediaItem> videos = BBTVideoUtil.queryVideos(null);

        // Each extracted frame causes a redraw on the UI thread, so thumbnails appear in the grid
        // one by one as their files are written.
        BBTVideoUtil.getInstance().extractFrames(videos, new BBTVideoUtil.MediaThumbListener() {
            @Override
            public void onFrameExtracted(BBTVideoUtil.MediaItem item, String thumbPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Hides the indicator, gives the adapter the queried list and redraws it. The empty-state
        // layout is shown when the list is null or has no items, and hidden otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                adapter.setItems(videos);
                adapter.notifyDataSetChanged();

                if (videos == null || videos.size() == 0) {
                    noVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    noVideoLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
