/*
 * Bridges the Notice XListView's two gestures to the activity, pull-down to refreshNotice and
 * load-more to loadMoreNotice, holding no state beyond the activity reference.
 */
package com.baozi.bangbangtang.newusercenter;

import com.baozi.bangbangtang.thirdparty.xlistview.XListView;

/**
 * Pull and load-more listener of the Notice list of BBTMessageActivity.
 */
class NoticeRefreshListener implements XListView.XListViewListener {
    private final BBTMessageActivity activity;

    NoticeRefreshListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshNotice();
    }

    @Override
    public void onLoadMore() {
        activity.loadMoreNotice();
    }
}
