/*
 * Shows a pop-up menu of post types over a blurred copy of the screen behind it, and routes each
 * choice to the editor for that type. The optional flag id read from the launching intent is
 * handed on to the chosen editor. Every post choice first checks for an access token and opens the
 * login screen when there is none. The activity registers on the EventBus in onCreate and
 * unregisters in onDestroy, and it closes itself when a refreshFeed or postData event arrives.
 */
package com.baozi.bangbangtang.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.post.course.BBTEditCourseActivity;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemPostActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTMostSelectPhotoActivity;
import com.baozi.bangbangtang.post.video.BBTVideoSelectActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BBTSelectPostActionActivity extends BaseActivity {

    /**
     * Intent extra key the caller uses to pass the flag id that is forwarded to the next post
     * screen.
     */
    static final public String DATA_FLAG_ID_KEY = "data_flag_id";

    /**
     * Stays null when the launching intent has no extras; the click handlers check it, or forward
     * it as it is.
     */
    private String flagId;

    private LinearLayout nothingLayout;
    private ImageView firstButton;
    private LinearLayout gooditemLayout;
    private LinearLayout courseLayout;
    private LinearLayout videoLayout;
    private LinearLayout tipsLayout;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_post_action);

        // The blurred, darkened background is applied before any view is bound, so the menu
        // appears over the previous screen.
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);

        // Registration is paired with the unregister in onDestroy; onEvent receives events only
        // between the two.
        EventBus.getDefault().register(this);

        if(getIntent().getExtras() != null) {
            flagId = getIntent().getStringExtra(DATA_FLAG_ID_KEY);
        }

        nothingLayout = (LinearLayout)findViewById(R.id.bbt_select_post_action_nothing_layout);
        // Tapping the empty area dismisses the menu with the same pop-up exit animation that the
        // back key uses.
        nothingLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
            }
        });

        firstButton = (ImageView)findViewById(R.id.bbt_select_post_action_first_btn);
        // The state selector shows the disabled drawable when the button is not selected and the
        // normal drawable when it is selected, so setSelected below chooses the icon.
        firstButton.setImageDrawable(
                DrawableFactory.createStateSelector(getResources().getDrawable(R.drawable.ic_gooditem_post_disable),
                        getResources().getDrawable(R.drawable.ic_gooditem_post_normal),
                        null,null,null));
        // Ties the icon to the same isDisableReviewLook flag that the good-item click handler
        // checks.
        if (SettingsStore.getInstance().isDisableReviewLook()) {
            firstButton.setSelected(false);
        } else {
            firstButton.setSelected(true);
        }

        gooditemLayout = (LinearLayout)findViewById(R.id.bbt_select_post_action_gooditem_layout);
        gooditemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The checks run in order: the isDisableReviewLook flag routes to its configured
                // URI before login is considered, so even a logged-in user never reaches the
                // good-item editor while it is set.
                if (SettingsStore.getInstance().isDisableReviewLook()) {
                    VcRouter.routeUrl(SettingsStore.getInstance().getDisableReviewLookUri(), BBTSelectPostActionActivity.this);
                } else if (SettingsStore.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent(BBTSelectPostActionActivity.this, BBTGoodItemPostActivity.class);
                    // The flag id is added only when it is non-empty, so a null or "" value leaves
                    // the extra absent.
                    if(flagId != null && flagId.length() > 0)
                        intent.putExtra(BBTGoodItemPostActivity.FLAG_ID_KEY, flagId);
                    startActivity(intent);
                    // Finishing after startActivity takes the menu out of the back stack, so back
                    // from the editor skips it.
                    finish();
                } else {
                    BBTLoginActivity.start(BBTSelectPostActionActivity.this);
                }
            }
        });

        courseLayout = (LinearLayout)findViewById(R.id.bbt_select_post_action_course_layout);
        courseLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (SettingsStore.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent(BBTSelectPostActionActivity.this,
                            BBTEditCourseActivity.class);
                    // This branch puts "FLAG_ID" without the non-empty check the other branches
                    // use, so the extra may hold null.
                    intent.putExtra("FLAG_ID", flagId);
                    startActivity(intent);
                    finish();
                } else {
                    BBTLoginActivity.start(BBTSelectPostActionActivity.this);
                }
            }
        });

        videoLayout = (LinearLayout)findViewById(R.id.bbt_select_post_action_video_layout);
        videoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (SettingsStore.getInstance().getAccessToken() != null) {
                    // The order of the two labels defines the positions onSelect receives: 0 is
                    // picture, 1 is video.
                    List<String> selecteds = new ArrayList<String>();
                    selecteds.add(getResources().getString(R.string.text_post_picture));
                    selecteds.add(getResources().getString(R.string.text_post_video));

                    SelectSheetDialog sheetDialog = new SelectSheetDialog(
                            BBTSelectPostActionActivity.this, selecteds);

                    sheetDialog.setOnSelectListener(new SelectSheetDialog.OnSelectListener() {
                        @Override
                        public void onSelect(int position) {

                            // Position 0 opens multi-photo selection and position 1 opens video
                            // selection; any other position does nothing.
                            if (position == 0) {
                                Intent intent = new Intent(BBTSelectPostActionActivity.this,
                                        BBTMostSelectPhotoActivity.class);
                                if(flagId != null && flagId.length() > 0)
                                    intent.putExtra("FLAG_ID", flagId);
                                startActivity(intent);
                                finish();

                            } else if (1 == position) {
                                Intent intent = new Intent(BBTSelectPostActionActivity.this,
                                        BBTVideoSelectActivity.class);
                                if(flagId != null && flagId.length() > 0)
                                    intent.putExtra("FLAG_ID", flagId);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }).show();
                } else {
                    BBTLoginActivity.start(BBTSelectPostActionActivity.this);
                }
            }
        });

        tipsLayout = (LinearLayout) findViewById(R.id.bbt_select_post_action_tips_layout);
        tipsLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Concatenating "" turns whatever getActivityUrl returns into a String, so a null
                // result becomes the text "null".
                VcRouter.routeUrl(ApiUrls.getActivityUrl()+"", BBTSelectPostActionActivity.this);
            }
        });

        tipsText = (TextView) findViewById(R.id.bbt_select_post_action_tips_text);
    }

    /**
     * Plays the same pop-up exit animation as a tap on the empty area.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
    }

    /**
     * A refreshed feed or a finished post makes this menu obsolete, so it closes when either event
     * is posted.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.refreshFeed
                || event.getEventType() == BBTEvent.EventType.postData) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
