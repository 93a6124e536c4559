/*
 * Click handler for the user-message tab. It deselects the notice and follow tabs and hides their
 * underlines and lists, then selects this tab. If there is no access token it shows the empty
 * view, otherwise it shows the message list and refreshes it. It reads the activity's view fields
 * directly, so they must be bound before any click.
 */
package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.baozi.bangbangtang.common.SettingsStore;

/**
 * Tab of BBTMessageActivity: selects the tab, shows its list and reloads it.
 */
class UserMsgTabClickListener implements View.OnClickListener {
    private final BBTMessageActivity activity;

    UserMsgTabClickListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noticeTab.setSelected(false);
        activity.noticeTabSelect.setVisibility(View.INVISIBLE);
        activity.noticeMsgListView.setVisibility(View.GONE);
        activity.userMsgTab.setSelected(true);
        activity.userMsgTabSelect.setVisibility(View.VISIBLE);
        activity.followTab.setSelected(false);
        activity.followTabSelect.setVisibility(View.INVISIBLE);
        activity.followMsgListView.setVisibility(View.GONE);
        // Logged out, the tab shows the login prompt instead of its list.
        if (SettingsStore.getInstance().getAccessToken() == null) {
            activity.userMsgListView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.userMsgListView.setVisibility(View.VISIBLE);
            activity.userMsgListView.autoRefresh();
        }
        // Runs on every click after the visibility changes, whether the user is logged in or not.
        activity.updateBadges();
    }
}
