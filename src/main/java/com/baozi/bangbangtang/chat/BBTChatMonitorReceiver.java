/*
 * Receives broadcasts for Hyphenate's EMMonitorReceiver and passes each one unchanged to the base
 * implementation.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMonitorReceiver;

public class BBTChatMonitorReceiver extends EMMonitorReceiver {
		
	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
	}
}
