/*
 * Renders a big-expression chat row with the app's own sent or received layout, then replaces the
 * sender avatar and nickname that the parent set up. The row's direction picks the layout when it
 * is inflated. After the parent's setup runs, the avatar is reset to a default image and then
 * filled either from the customer-service message extension or from the EaseUI user profile
 * provider.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.ImageHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowBigExpression;

/**
 * 大表情聊天row
 *
 */
public class ChatRowBigExpression extends EaseChatRowBigExpression{

    public ChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }


    @Override
    public void onInflateView() {
        EMMessage.Direct direct = message.direct();
        // Only RECEIVE gets the receive layout; every other direction, including SEND, gets the
        // sent layout.
        inflater.inflate(direct == EMMessage.Direct.RECEIVE ? R.layout.view_chatrow_receive_big_expression : R.layout.view_chatrow_sent_big_expression, this);
    }

    @Override
    public void onSetUpView() {
        // The parent's setup runs first so the avatar and nickname written below override whatever
        // it set.
        super.onSetUpView();
        if (userAvatarView != null) {
            // Clearing the background and showing the default image first means a sender with no
            // avatar URL, or no profile, still shows the default rather than a previous picture.
            userAvatarView.setBackground(null);
            userAvatarView.setImageResource(R.drawable.ic_avatar_default);
        }
        if (message != null) {
            String from = message.getFrom();
            if (from != null) {
                // Only this one sender id takes the customer-service branch, whose name and avatar
                // come from the message extension instead of the profile provider.
                if (from.equals("kefuchannelimid_889060")) {  //客服
                    String name = KefuMessageHelper.getNickname(message.ext());
                    String admin_avatar = KefuMessageHelper.getAvatarUrl(message.ext());
                    if (userAvatarView != null) {
                        ImageHelper.displayImage(admin_avatar,userAvatarView);
                    }
                    if (usernickView != null) {
                        usernickView.setText(name);
                    }
                } else {   //普通用户
                    // A null profile leaves the default avatar in place and the nickname as the
                    // parent set it.
                    EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(message.getFrom());
                    if (user != null) {
                        String userAvatarUrl = user.getAvatar();
                        if (userAvatarUrl != null) {
                            ImageHelper.displayImage(userAvatarUrl, userAvatarView);
                        }
                        usernickView.setText(user.getNick());
                    }
                }
            }
        }
    }
}
