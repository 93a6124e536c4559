/*
 * Click handler of the Notice tab: selects Notice and shows its marker, deselects the UserMsg and
 * Follow tabs and hides their markers and lists, then shows either the Notice list or the login
 * prompt by whether an access token is stored, and redraws the badges.
 */
package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.baozi.bangbangtang.common.SettingsStore;

/**
 * Tab of BBTMessageActivity: selects the tab, shows its list and reloads it.
 */
class NoticeTabClickListener implements View.OnClickListener {
    private final BBTMessageActivity activity;

    NoticeTabClickListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tab's state is set outright, so the result is the same whichever tab was active
        // before.
        activity.noticeTab.setSelected(true);
        activity.noticeTabSelect.setVisibility(View.VISIBLE);
        activity.userMsgTab.setSelected(false);
        activity.userMsgTabSelect.setVisibility(View.INVISIBLE);
        activity.userMsgListView.setVisibility(View.GONE);
        activity.followTab.setSelected(false);
        activity.followTabSelect.setVisibility(View.INVISIBLE);
        activity.followMsgListView.setVisibility(View.GONE);
        // Logged out, the tab shows the login prompt instead of its list.
        if (SettingsStore.getInstance().getAccessToken() == null) {
            activity.noticeMsgListView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.noticeMsgListView.setVisibility(View.VISIBLE);
            // Called on each click while logged in, not only the first.
            activity.noticeMsgListView.autoRefresh();
        }
        // Reached in both branches, so the badges are redrawn when logged out too.
        activity.updateBadges();
    }
}
