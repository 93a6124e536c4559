/*
 * Volley success callback of a Follow load-more: the page's messages are appended to
 * followMsgData's list, the whole list is passed back to the activity for display, and this page's
 * isEnd decides whether more can be loaded.
 */
package com.baozi.bangbangtang.newusercenter;

import com.android.volley.Response;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.model.MessageListData;

import org.json.JSONObject;

/**
 * Next page of the Follow list of BBTMessageActivity: appended to the loaded messages.
 */
class FollowMoreSuccessListener implements Response.Listener<JSONObject> {
    private final BBTMessageActivity activity;

    FollowMoreSuccessListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = response.optJSONObject("data");
        if (json != null) {
            MessageListData data = GsonHelper.fromJson(json.toString(), MessageListData.class);
            // A page without a msgList leaves the list and the load-more setting unchanged.
            if (data != null && data.msgList != null) {
                // Needs followMsgData and its msgList set by an earlier first-page response;
                // otherwise this throws NullPointerException.
                activity.followMsgData.msgList.addAll(data.msgList);
                BBTMessageActivity.callUpdateFollowList(activity, activity.followMsgData.msgList);
                activity.followMsgListView.setPullLoadEnable(!data.isEnd);
            }
        }
        BBTMessageActivity.callFinishListLoading(activity, activity.followMsgListView);
    }
}
