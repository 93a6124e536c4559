/*
 * Item click handler of the Follow list: the tapped MsgItem's follow part names the user, whose id
 * goes as USER_ID_EXTRA into an intent for BBTOtherUserCenterActivity.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.model.basic.User;

/**
 * A tapped follow message of BBTMessageActivity opens the follower's page.
 */
class FollowMsgItemClickListener implements AdapterView.OnItemClickListener {
    private final BBTMessageActivity activity;

    FollowMsgItemClickListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header and footer rows give no message.
        Object item = parent.getItemAtPosition(position);
        // position counts header rows, so the item is read through the adapter view rather than
        // indexed from followMsgData.
        if (item instanceof MsgItem) {
            MsgItem msg = (MsgItem) item;
            User user = msg.follow != null ? msg.follow.user : null;
            // A message with no follow part, no user or no user id opens nothing.
            if (user != null && user.userId != null) {
                Intent intent = new Intent(activity, BBTOtherUserCenterActivity.class);
                intent.putExtra(BBTOtherUserCenterActivity.USER_ID_EXTRA, user.userId);
                activity.startActivity(intent);
            }
        }
    }
}
