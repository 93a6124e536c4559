/*
 * Renders a text chat row with the app's sent or received text layout, then overwrites the sender
 * avatar and nickname. The parent text row drives the inflate, find-view and setup cycle. This
 * class swaps in its own layout and, after the parent's setup, runs bindUserInfo, which
 * ChatRowEvaluation inherits as well. The onFindViewById, onBubbleClick and onUpdateView overrides
 * only delegate to the parent.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.ImageHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

/**
 * 文本聊天row
 *
 */
public class ChatRowText extends EaseChatRowText {


    public ChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }


    @Override
    public void onInflateView() {
        EMMessage.Direct direct = message.direct();
        // Only RECEIVE uses the receive layout; other directions get the sent layout.
        inflater.inflate(direct == EMMessage.Direct.RECEIVE ? R.layout.view_chatrow_receive_text : R.layout.view_chatrow_sent_text, this);
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
    }

    @Override
    public void onBubbleClick() {
        super.onBubbleClick();
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();
        // Must come after super.onSetUpView, or the parent's binding would overwrite the avatar
        // and nickname set here.
        bindUserInfo();
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
    }

    /**
     * Starts from the default avatar on each call. It then applies the name and avatar from the
     * message extension for the one fixed customer-service sender id, or the provider's profile
     * for any other sender.
     */
    public void bindUserInfo() {
        if (userAvatarView != null) {
            userAvatarView.setBackground(null);
            userAvatarView.setImageResource(R.drawable.ic_avatar_default);
        }
        if (message != null) {
            String from = message.getFrom();
            if (from != null) {
                // Customer-service messages carry their display name and avatar URL in the message
                // extension, read through KefuMessageHelper.
                if (from.equals("kefuchannelimid_889060")) {  //客服
                    String name = KefuMessageHelper.getNickname(message.ext());
                    String admin_avatar = KefuMessageHelper.getAvatarUrl(message.ext());
                    if (userAvatarView != null && admin_avatar != null) {
                        ImageHelper.displayImage(admin_avatar,userAvatarView);
                    }
                    if (usernickView != null) {
                        usernickView.setText(name);
                    }
                } else {   //普通用户
                    // When the provider has no profile for the sender, the default avatar stays
                    // and the nickname is left as the parent set it.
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
