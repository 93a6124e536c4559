/*
 * Renders an image chat row with the app's sent or received image layout, then rebinds the sender
 * avatar and nickname after the parent's image setup. bindUserInfo resets the avatar to a default
 * picture. It then fills the name and avatar from the message extension for the customer-service
 * sender id, or from the EaseUI user profile provider for every other sender.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.ImageHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;

/**
 * 图片
 *
 */
public class ChatRowImage extends EaseChatRowImage {

    public ChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // RECEIVE selects the receive layout; any other direction uses the sent layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.view_chatrow_receive_image : R.layout.view_chatrow_sent_image, this);
    }

    @Override
    public void onSetUpView() {
        // The parent's setup runs first, so the values written in bindUserInfo are the ones left
        // on screen.
        super.onSetUpView();
        bindUserInfo();
    }

    private void bindUserInfo() {
        if (userAvatarView != null) {
            // Resetting to the default image first means a missing avatar URL or a missing profile
            // still leaves a defined picture.
            userAvatarView.setBackground(null);
            userAvatarView.setImageResource(R.drawable.ic_avatar_default);
        }
        if (message != null) {
            String from = message.getFrom();
            if (from != null) {
                if (from.equals("kefuchannelimid_889060")) {  //客服
                    String name = KefuMessageHelper.getNickname(message.ext());
                    String admin_avatar = KefuMessageHelper.getAvatarUrl(message.ext());
                    // A null avatar URL from the extension skips loading and keeps the default
                    // image.
                    if (userAvatarView != null && admin_avatar != null) {
                        ImageHelper.displayImage(admin_avatar, userAvatarView);
                    }
                    if (usernickView != null) {
                        usernickView.setText(name);
                    }
                } else {   //普通用户
                    // Looks up the sender id in the provider; a null result leaves the default
                    // avatar and leaves the nickname untouched.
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
