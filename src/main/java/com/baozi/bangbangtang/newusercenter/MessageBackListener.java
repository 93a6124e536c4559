/*
 * Back button handler: finish closes the screen, and overridePendingTransition, which Android
 * applies when called right after finish, swaps the default exit animation for the app's finish
 * animations.
 */
package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.baozi.bangbangtang.R;

/**
 * Back button of BBTMessageActivity: closes the screen.
 */
class MessageBackListener implements View.OnClickListener {
    private final BBTMessageActivity activity;

    MessageBackListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }
}
