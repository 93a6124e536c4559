/*
 * Renders a hint row that offers a transfer to a human customer-service agent, and sends the
 * transfer command when its button is tapped. onSetUpView reads TransferInfo from the message's
 * weichat attribute. When it is present, the row shows the message text with smileys and wires the
 * button to sendTransferCommand, which builds a CMD message addressed back to the hint's sender.
 * Setup then binds the avatar and nickname and calls refreshSendStatus. That method updates the
 * progress and status views for sent messages, or sends a read acknowledgement for received
 * one-to-one messages.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.ImageHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;

/**
 * send transfer to kefu message
 *
 */
public class ChatRowTransferKefu extends EaseChatRow{

    /**
     * Found in onFindViewById; its click listener is installed only when the message carries
     * transfer info.
     */
    ImageView transferButton;
    TextView contentText;

    public ChatRowTransferKefu(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
    
    @Override
    public void onInflateView() {
        EMMessage.Direct direct = message.direct();
        // Direction chooses between the receive and sent transfer layouts, and both must provide
        // the views looked up in onFindViewById.
        inflater.inflate(direct == EMMessage.Direct.RECEIVE ? R.layout.view_chatrow_receive_transferkefu : R.layout.view_chatrow_sent_transferkefu, this);
    }

    @Override
    public void onFindViewById() {
        transferButton = (ImageView) findViewById(R.id.btn_transfer);
        contentText = (TextView) findViewById(R.id.tv_chatcontent);
    }

    /**
     * Empty override: nothing in this row is redrawn here.
     */
    @Override
    public void onUpdateView() {
    }

    /**
     * Sent messages get their progress and status views set from the message status. Received
     * messages are acknowledged as read instead.
     */
    protected void refreshSendStatus(){
        if(message.direct() == EMMessage.Direct.SEND){
            setMessageSendCallback();
            switch(message.status()){
            // CREATE and FAIL both show the status view with no progress bar, SUCCESS hides both,
            // and INPROGRESS shows only the progress bar.
            case CREATE:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                break;
            case FAIL:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
            	progressBar.setVisibility(View.VISIBLE);
            	statusView.setVisibility(View.GONE);
            	break;
            default:
                break;
            }
        }else{
            // Only single-chat messages not yet acknowledged are acked; group and chat-room
            // messages, and messages already acknowledged, are skipped.
            if(!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat){
                try {
                    // A HyphenateException from the acknowledgement is printed and otherwise
                    // ignored, so setup continues.
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onSetUpView() {
        // Null when the weichat attribute is missing, its ctrlType is not TransferToKfHint, or
        // ctrlArgs is absent. In that case the content text and button are left untouched.
        TransferInfo transferInfo = WeichatMessageUtil.getTransferHint(message);
        if(transferInfo != null){
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            // The visible text comes from the text body, run through EaseSmileUtils so emoticon
            // codes display as images.
            Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
            // 设置内容
            contentText.setText(span, TextView.BufferType.SPANNABLE);
        
            // 设置点击事件
            transferButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // transferInfo is captured from this setup call, so a tap sends the values
                    // that were read when the row was set up.
                    sendTransferCommand(transferInfo);
                }
            });
        }

        // Avatar binding follows the other chat rows: default image first, then the extension data
        // for the fixed customer-service id, otherwise the provider's profile.
        if (userAvatarView != null) {
            userAvatarView.setBackground(null);
            userAvatarView.setImageResource(R.drawable.ic_avatar_default);
        }
        if (message != null) {
            String from = message.getFrom();
            if (from != null) {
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

        // Handles send status or the read acknowledgement after content and user info are bound.
        refreshSendStatus();
    }

    /**
     * Empty: tapping the bubble does nothing, and only the transfer button acts.
     */
    @Override
    public void onBubbleClick() {
    }
    
    /**
     * Returns without sending when either the id or the session id is null or empty.
     */
    private void sendTransferCommand(TransferInfo info){
        // 组装转人工客服的消息
        if (TextUtils.isEmpty(info.getId()) || TextUtils.isEmpty(info.getSessionId())) {
            return;
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Addressed to the sender of the hint row, so the command goes back to the account that
        // offered the transfer.
        cmdMsg.setTo(message.getFrom()); // 传入参数是客服im服务号
        // The CMD action TransferToKf names the request; its parameters travel in the message
        // attributes added by applyRowAttribute.
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("TransferToKf");
        cmdMsg.addBody(cmdBody);

        //把转人工的参数加到扩展里
        CustomerServiceChat.applyRowAttribute(cmdMsg, info);
        // No status callback is set on cmdMsg, so this row does not hear whether the send
        // succeeded.
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);

    }
}
