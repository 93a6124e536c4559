/*
 * Web page activity for a recommendation. When the page asks to pop itself, it tells other screens
 * through the default EventBus that the recommendation was deleted, closes, and shows a
 * confirmation toast.
 */
package com.baozi.bangbangtang.mall;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

/**
 * 推荐部分的webview activity
 */
public class BBTItemRecommendActivity extends BBTWebViewActivity {
    private String recommendId;

    public static final String EXTRA_RECOMMEND_ID = "recommendid";
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView2;
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS2 = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * The recommendation id is read from the intent extra only at pop time and is sent in the
     * event's subtitle field, not its title. The deleteRecommend event is posted even when the id
     * is missing.
     */
    @Override
    public void popPage() {
        Intent intent = getIntent();
        recommendId = intent.getStringExtra(EXTRA_RECOMMEND_ID);

        BBTEvent discoverEvent = new BBTEvent();
        discoverEvent.setEventType(BBTEvent.EventType.deleteRecommend);
        if (recommendId != null)
            discoverEvent.setSubtitle(recommendId);
        org.greenrobot.eventbus.EventBus.getDefault().post(discoverEvent);
        finish();
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

    }

}
