package com.baozi.bangbangtang.util;

import android.app.Activity;
import android.content.Intent;

import com.baozi.bangbangtang.common.BBTPopNoticeActivity;
import com.baozi.bangbangtang.model.basic.Pic;

/**
 * 首页弹框：同一时间只显示一个，关闭时重置
 */
public class PopNoticeManager {

    private static PopNoticeManager instance = new PopNoticeManager();

    private boolean noticeShown = false;

    private boolean lastShown = false;

    public static PopNoticeManager getInstance() {
        return instance;
    }

    public void showNotice(Activity activity, Pic pic) {
        lastShown = false;
        if (noticeShown || pic == null) {
            return;
        }
        Intent intent = new Intent(activity, BBTPopNoticeActivity.class);
        intent.putExtra("pic", pic);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        noticeShown = true;
        lastShown = true;
    }

    /** Whether the notice of the last showNotice call was shown. */
    public boolean isNoticeShown() {
        return lastShown;
    }

    public void resetNotice() {
        noticeShown = false;
    }
}
