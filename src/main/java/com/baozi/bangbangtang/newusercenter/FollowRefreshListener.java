/*
 * Bridges the Follow XListView's two gestures to the activity, pull-down to refreshFollow and
 * load-more to loadMoreFollow, holding no state beyond the activity reference.
 */
package com.baozi.bangbangtang.newusercenter;

import com.baozi.bangbangtang.thirdparty.xlistview.XListView;

/**
 * Pull and load-more listener of the Follow list of BBTMessageActivity.
 */
class FollowRefreshListener implements XListView.XListViewListener {
    private final BBTMessageActivity activity;

    FollowRefreshListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshFollow();
    }

    @Override
    public void onLoadMore() {
        activity.loadMoreFollow();
    }
}
