// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// The chat input, built in code: a voice-mode button (under the app's id "btn_set_mode_voice"; voice
// messages are not part of this stand-in, so it does nothing), the text field, a "+" button that
// shows the extend menu, and the send button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.List;

public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }

    protected Button voiceButton;
    protected EditText editText;
    protected Button moreButton;
    protected Button sendButton;
    protected EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        voiceButton = new Button(context);
        voiceButton.setText("语音");
        int voiceId = getResources().getIdentifier("btn_set_mode_voice", "id", context.getPackageName());
        if (voiceId != 0) {
            voiceButton.setId(voiceId);
        }
        bar.addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        moreButton = new Button(context);
        moreButton.setText("+");
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMore();
            }
        });
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (content.length() > 0 && listener != null) {
                    editText.setText("");
                    listener.onSendMessage(content);
                }
            }
        });
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The kit's emoticon pictures can't be had, so there is no emoticon pane to fill.
     */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }

    /**
     * Shows or hides the extend menu.
     */
    protected void toggleMore() {
        extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void insertText(String text) {
        editText.append(text);
    }
}
