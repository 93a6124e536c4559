/*
 * Volley success callback of a UserMsg load-more: the page's messages are appended to
 * userMsgData's list, the whole list is passed back to the activity for display, and this page's
 * isEnd decides whether more can be loaded.
 */
package com.baozi.bangbangtang.newusercenter;

import com.android.volley.Response;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.model.MessageListData;

import org.json.JSONObject;

/**
 * Next page of the UserMsg list of BBTMessageActivity: appended to the loaded messages.
 */
class UserMsgMoreSuccessListener implements Response.Listener<JSONObject> {
    private final BBTMessageActivity activity;

    UserMsgMoreSuccessListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = response.optJSONObject("data");
        if (json != null) {
            MessageListData data = GsonHelper.fromJson(json.toString(), MessageListData.class);
            // A page without a msgList leaves the list and the load-more setting unchanged.
            if (data != null && data.msgList != null) {
                // Needs userMsgData and its msgList set by an earlier refresh response; otherwise
                // this throws NullPointerException.
                activity.userMsgData.msgList.addAll(data.msgList);
                BBTMessageActivity.callUpdateUserMsgList(activity, activity.userMsgData.msgList);
                activity.userMsgListView.setPullLoadEnable(!data.isEnd);
            }
        }
        BBTMessageActivity.callFinishListLoading(activity, activity.userMsgListView);
    }
}
