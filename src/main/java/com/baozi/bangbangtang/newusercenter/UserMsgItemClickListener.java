/*
 * Item click handler of the like-and-comment list: for the tapped MsgItem, userOf finds the acting
 * user among the message's fourteen optional parts and, if that user has an id, opens
 * BBTOtherUserCenterActivity with it as USER_ID_EXTRA.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.model.basic.User;

/**
 * A tapped like or comment message of BBTMessageActivity opens the page of the user who
 * liked or commented (the same user its avatar opens).
 */
class UserMsgItemClickListener implements AdapterView.OnItemClickListener {
    private final BBTMessageActivity activity;

    UserMsgItemClickListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header and footer rows give no message.
        Object item = parent.getItemAtPosition(position);
        // position counts header rows, so the item is read through the adapter view, and anything
        // that is not a MsgItem is ignored.
        if (item instanceof MsgItem) {
            MsgItem msg = (MsgItem) item;
            User user = userOf(msg);
            // No matching part, a null user or a null user id opens nothing.
            if (user != null && user.userId != null) {
                Intent intent = new Intent(activity, BBTOtherUserCenterActivity.class);
                intent.putExtra(BBTOtherUserCenterActivity.USER_ID_EXTRA, user.userId);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Checks the parts in a fixed order and returns at the first match. A like part matches
     * whenever it is set, returning its user even if that is null, without trying later parts; a
     * comment part matches only when its comment is set, otherwise the search moves on. Example: a
     * message whose only parts are itemBoxComment with a null comment and courseLike returns
     * courseLike.user. With no part set the result is null.
     */
    private static User userOf(MsgItem msg) {
        if (msg.lookComment != null && msg.lookComment.comment != null) return msg.lookComment.comment.user;
        if (msg.lookLike != null) return msg.lookLike.user;
        if (msg.itemRecommendLike != null) return msg.itemRecommendLike.user;
        if (msg.itemBoxLike != null) return msg.itemBoxLike.user;
        if (msg.itemRecommendComment != null && msg.itemRecommendComment.comment != null) return msg.itemRecommendComment.comment.user;
        if (msg.itemBoxComment != null && msg.itemBoxComment.comment != null) return msg.itemBoxComment.comment.user;
        if (msg.multiLookLike != null) return msg.multiLookLike.user;
        if (msg.videoLookLike != null) return msg.videoLookLike.user;
        if (msg.courseLike != null) return msg.courseLike.user;
        if (msg.reviewLookLike != null) return msg.reviewLookLike.user;
        if (msg.multiLookComment != null && msg.multiLookComment.comment != null) return msg.multiLookComment.comment.user;
        if (msg.videoLookComment != null && msg.videoLookComment.comment != null) return msg.videoLookComment.comment.user;
        if (msg.courseComment != null && msg.courseComment.comment != null) return msg.courseComment.comment.user;
        if (msg.reviewLookComment != null && msg.reviewLookComment.comment != null) return msg.reviewLookComment.comment.user;
        return null;
    }
}
