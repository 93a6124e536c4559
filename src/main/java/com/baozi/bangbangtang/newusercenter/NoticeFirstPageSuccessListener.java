/*
 * Volley success callback of a Notice refresh. The parsed MessageListData becomes noticeMsgData;
 * NoticeMoreSuccessListener later appends to its msgList, so load-more pages rely on a first page
 * having arrived with a non-null list. The page's lastNoticeMsgId is kept in the activity and in
 * SettingsStore, then sent with the other three boundaries to requestMessageBoundaries.
 */
package com.baozi.bangbangtang.newusercenter;

import android.view.View;

import com.android.volley.Response;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.MessageListData;

import org.json.JSONObject;

/**
 * First page of the Notice list of BBTMessageActivity: replaces the list, remembers the newest
 * message seen (so its badge counts from there) and asks for the counts again.
 */
class NoticeFirstPageSuccessListener implements Response.Listener<JSONObject> {
    private final BBTMessageActivity activity;

    NoticeFirstPageSuccessListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = response.optJSONObject("data");
        if (json != null) {
            MessageListData data = GsonHelper.fromJson(json.toString(), MessageListData.class);
            if (data != null) {
                activity.noticeMsgData = data;
                BBTMessageActivity.callUpdateNoticeList(activity, data.msgList);
                // isEnd true turns off pull-to-load-more for this list.
                activity.noticeMsgListView.setPullLoadEnable(!data.isEnd);
                // The emptyLayout is shared by all tabs, so the list that loaded last decides it;
                // a null or empty msgList shows it.
                activity.emptyLayout.setVisibility(data.msgList == null || data.msgList.isEmpty() ? View.VISIBLE : View.GONE);
                activity.lastNoticeBoundaryId = data.lastNoticeMsgId;
                SettingsStore.getInstance().setLastNoticeMsgId(data.lastNoticeMsgId);
                // The like, comment and follow boundaries go out unchanged; only the Notice one is
                // new.
                activity.requestMessageBoundaries(activity.lastLikeBoundaryId, activity.lastCommentBoundaryId,
                        activity.lastNoticeBoundaryId, activity.lastFollowBoundaryId);
            }
        }
        // Sits outside the null checks, so a missing data object or a null parse still ends
        // loading.
        BBTMessageActivity.callFinishListLoading(activity, activity.noticeMsgListView);
    }
}
