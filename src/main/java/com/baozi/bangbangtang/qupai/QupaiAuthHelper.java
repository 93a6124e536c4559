/*
 * Holds one eagerly created instance. logAccess only writes a warning naming the server URL and
 * app key, then returns without checking anything.
 */
package com.baozi.bangbangtang.qupai;

import android.content.Context;
import android.util.Log;

/**
 * 趣拍授权。授权服务器无法使用，授权检查一律拒绝，录制和编辑不会启动。
 */
public class QupaiAuthHelper {

    private static final String TAG = "QupaiAuth";

    private static QupaiAuthHelper instance = new QupaiAuthHelper();

    public static QupaiAuthHelper getInstance() {
        return instance;
    }

    public void logAccess(Context context, String appKey, String appSecret, String serverUrl) {
        Log.w(TAG, "licence refused by " + serverUrl + " for " + appKey);
    }
}
