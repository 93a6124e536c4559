// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.controller.EaseUI;

public class EaseBaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The chat is in front: its message notification is no longer needed.
        EaseUI.getInstance().getNotifier().reset();
    }
}
