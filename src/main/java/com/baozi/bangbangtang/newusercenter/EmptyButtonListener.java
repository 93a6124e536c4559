package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.baozi.bangbangtang.login.BBTLoginActivity;

/**
 * Button of the logged-out view of BBTMessageActivity: opens the login screen.
 */
class EmptyButtonListener implements View.OnClickListener {
    private final BBTMessageActivity activity;

    EmptyButtonListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BBTLoginActivity.start(activity);
    }
}
