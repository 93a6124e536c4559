// Stand-in for Tencent XG push's XGPushBaseReceiver (com.tencent.xinge), which can't be had: no
// registry serves it. It turns the push broadcasts that reach the app's receiver (the manifest's
// PUSH_MESSAGE and FEEDBACK actions) into the callbacks the app's receiver implements:
// PUSH_MESSAGE is a text message; FEEDBACK carries "type": "register" (with "errorCode" and
// "token"), "showed" (a notification shown) or "clicked" (with the notification's "customContent").
// The XG service that would send them can't be reached; XGPushManager.registerPush sends the
// registration result.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    static final String ACTION_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    // the other action the receiver takes; its "type" says which result it carries
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage());
        } else if ("register".equals(type)) {
            XGPushRegisterResult result = new XGPushRegisterResult();
            result.token = intent.getStringExtra("token");
            onRegisterResult(context, intent.getIntExtra("errorCode", 0), result);
        } else if ("showed".equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult());
        } else if ("clicked".equals(type)) {
            XGPushClickedResult result = new XGPushClickedResult();
            result.customContent = intent.getStringExtra("customContent");
            onNotifactionClickedResult(context, result);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
