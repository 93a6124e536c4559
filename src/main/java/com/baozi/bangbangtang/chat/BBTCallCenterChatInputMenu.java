/*
 * Chat input menu that hides the voice-mode button after initialisation and again after every
 * toggleMore. This keeps the button gone whatever the base class shows.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baozi.bangbangtang.R;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.widget.EaseChatInputMenu;

import java.util.List;

/**
 * 微聊输入框控制
 *
 */
public class BBTCallCenterChatInputMenu extends EaseChatInputMenu {

	public BBTCallCenterChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BBTCallCenterChatInputMenu(Context context) {
		super(context);
	}
	
	@Override
	public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
		super.init(emojiconGroupList);
		hideVoiceButton();  // 隐藏语音按钮
	}
	
	@Override
	protected void toggleMore() {
		super.toggleMore();
		hideVoiceButton();
	}
	
	/**
	 * Looks the button up by id in this menu's own view tree. It is hidden with GONE, so it takes
	 * no space.
	 */
	private void hideVoiceButton() {
		View voiceButton = findViewById(R.id.btn_set_mode_voice);
		voiceButton.setVisibility(View.GONE);
	}
	
}
