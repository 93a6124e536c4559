/*
 * Shows an invitation-to-rate row as a text row with fixed content, and forwards taps on its
 * bubble to a listener set by the host. The layout is inflated and the click handler installed
 * only when WeichatMessageUtil.getEnquiry finds an inviteEnquiry control in the message. The
 * bubble text is replaced by a string resource, while the inherited text-row setup still fills in
 * the avatar and nickname.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.hyphenate.chat.EMMessage;

public class ChatRowEvaluation extends ChatRowText {

    /**
     * Callback for a tap on the evaluation bubble; it receives the tapped view and this row's
     * message.
     */
    public interface OnEvaluationClickListener {
        public void onEvaluationClick(View view, EMMessage message);
    }

    /**
     * Read at click time rather than at setup, so a listener set after setup still receives taps
     * once the click handler exists.
     */
    private OnEvaluationClickListener evaluationListener;
    View evaluationBubbleLayout;
    private Context hostContext;
    private TextView contentView;

    public ChatRowEvaluation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        hostContext = context;
    }

    @Override
    public void onInflateView() {
        // When the message has no inviteEnquiry control, no layout is inflated at all.
        if (WeichatMessageUtil.getEnquiry(message) != null) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.view_chatrow_evaluation_received_message : R.layout.view_chatrow_evaluation_sent_message, this);
        }
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
        // Null when onInflateView inflated nothing for this message.
        evaluationBubbleLayout = findViewById(R.id.bbt_chat_evaluation_bubble_right_layout);
    }

    @Override
    public void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    public void onSetUpView() {
        // ChatRowText's setup binds the avatar and nickname before the bubble text is overwritten
        // below.
        super.onSetUpView();
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        // The message's own text is replaced by a fixed string resource.
        contentView.setText(hostContext.getResources().getString(R.string.bbt_callcenter_chat_evaluation_bubble_content));

        // Any exception here, including one from a null evaluationBubbleLayout, is printed and
        // swallowed so setup finishes.
        try {
            if (WeichatMessageUtil.getEnquiry(message) != null) {
                // DebouncedClickListener calls onDebouncedClick in place of onClick, and the
                // listener is checked for null on each tap.
                evaluationBubbleLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (evaluationListener != null) {
                            evaluationListener.onEvaluationClick(v, message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnClickChatRowEvaluationListener(OnEvaluationClickListener l) {
        evaluationListener = l;
    }
}
