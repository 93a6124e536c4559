/*
 * Click handler of the Follow tab: deselects the Notice and UserMsg tabs, hides their select
 * markers and lists, selects Follow, then shows either its list or the login prompt by whether an
 * access token is stored, and redraws the badges.
 */
package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.baozi.bangbangtang.common.SettingsStore;

/**
 * Tab of BBTMessageActivity: selects the tab, shows its list and reloads it.
 */
class FollowTabClickListener implements View.OnClickListener {
    private final BBTMessageActivity activity;

    FollowTabClickListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tab's state is set outright, so the result is the same whichever tab was active
        // before.
        activity.noticeTab.setSelected(false);
        activity.noticeTabSelect.setVisibility(View.INVISIBLE);
        activity.noticeMsgListView.setVisibility(View.GONE);
        activity.userMsgTab.setSelected(false);
        activity.userMsgTabSelect.setVisibility(View.INVISIBLE);
        activity.userMsgListView.setVisibility(View.GONE);
        activity.followTab.setSelected(true);
        activity.followTabSelect.setVisibility(View.VISIBLE);
        // Logged out, the tab shows the login prompt instead of its list.
        if (SettingsStore.getInstance().getAccessToken() == null) {
            activity.followMsgListView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.followMsgListView.setVisibility(View.VISIBLE);
            // Called on each click while logged in, not only the first.
            activity.followMsgListView.autoRefresh();
        }
        // Reached in both branches, so the badges are redrawn when logged out too.
        activity.updateBadges();
    }
}
