/*
 * Bridges the UserMsg XListView's two gestures to the activity, pull-down to refreshUserMsg and
 * load-more to loadMoreUserMsg, holding no state beyond the activity reference.
 */
package com.baozi.bangbangtang.newusercenter;

import com.baozi.bangbangtang.thirdparty.xlistview.XListView;

/**
 * Pull and load-more listener of the UserMsg list of BBTMessageActivity.
 */
class UserMsgRefreshListener implements XListView.XListViewListener {
    private final BBTMessageActivity activity;

    UserMsgRefreshListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshUserMsg();
    }

    @Override
    public void onLoadMore() {
        activity.loadMoreUserMsg();
    }
}
