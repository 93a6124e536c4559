/*
 * Volley error callback for a further Follow page; only the Follow list's loading state ends, and
 * followMsgData keeps the messages gathered so far.
 */
package com.baozi.bangbangtang.newusercenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed request of BBTMessageActivity: ends the list's loading state.
 */
class FollowMoreErrorListener implements Response.ErrorListener {
    private final BBTMessageActivity activity;

    FollowMoreErrorListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BBTMessageActivity.callFinishListLoading(activity, activity.followMsgListView);
    }
}
