/*
 * Volley success callback of the message-count request: the data object is mapped to MsgNum
 * through GsonHelper, its four counts are copied into the activity's like, comment, notice and
 * follow fields, and the badges are redrawn from them.
 */
package com.baozi.bangbangtang.newusercenter;

import com.android.volley.Response;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.model.MsgNum;

import org.json.JSONObject;

/**
 * Message counts of BBTMessageActivity: stores them and redraws the tab badges.
 */
class BoundaryCountSuccessListener implements Response.Listener<JSONObject> {
    private final BBTMessageActivity activity;

    BoundaryCountSuccessListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = response.optJSONObject("data");
        if (json != null) {
            MsgNum msgNum = GsonHelper.fromJson(json.toString(), MsgNum.class);
            // With no data object or a null MsgNum, the previous counts stay.
            if (msgNum != null) {
                activity.likeCount = msgNum.likeMsgNum;
                activity.commentCount = msgNum.commentMsgNum;
                activity.noticeCount = msgNum.noticeMsgNum;
                activity.followCount = msgNum.followMsgNum;
            }
        }
        // Runs on every response, so the badges are redrawn even when nothing was parsed.
        activity.updateBadges();
    }
}
