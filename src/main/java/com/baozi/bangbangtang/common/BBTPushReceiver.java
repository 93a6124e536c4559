/*
 * Receives callbacks from the Tencent push library and acts on two of them, a tapped notification
 * and a registration result; the other callbacks are empty. A tap's custom content is parsed as
 * JSON into a BBTPushExtraMsg. One second later, its uri is offered to OutsideCallQueue as a
 * PUSH_NOTIFICATION message. A registration result with a non-empty token stores that token in
 * SettingsStore.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.os.Handler;

import com.baozi.bangbangtang.model.BBTPushExtraMsg;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 推送消息接收广播
 */
public class BBTPushReceiver extends XGPushBaseReceiver {

    // 通知被打开触发的回调
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

        if (message != null) {

            String customContent = message.getCustomContent();

            try {
                // The empty catch below swallows parsing errors, so malformed custom content is
                // dropped and no message is queued.
                final BBTPushExtraMsg extraMsg = GsonHelper.fromJson(customContent, BBTPushExtraMsg.class);

                // A Handler made with no arguments posts to the looper of the thread running this
                // callback. The message is queued after 1000 ms, and a null parse result queues
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(extraMsg != null){

                            BBTOutsideCallMessage outsideCallMessage = new BBTOutsideCallMessage();
                            outsideCallMessage.type = BBTOutsideCallMessage.CallType.PUSH_NOTIFICATION;
                            outsideCallMessage.uri = extraMsg.uri;
                            OutsideCallQueue.getInstance().offer(outsideCallMessage);
                        }
                    }
                }, 1000);
            }catch (Exception e){

            }

        }

    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }

    //反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    //设置标签的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    //删除标签的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    // 注册结果的回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (message != null) {

            String token = message.getToken();
            // Null or empty tokens are ignored, so an empty token never overwrites one stored
            // earlier.
            if (token != null && token.length() > 0) {
                SettingsStore.getInstance().setDeviceToken(token);
            }
        }
    }

    // 消息透传的回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

}
