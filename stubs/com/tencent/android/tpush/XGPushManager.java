// Stand-in for Tencent XG push's XGPushManager (com.tencent.xinge), which can't be had: no registry
// serves it. It keeps the account the app registers and answers with the registration result, a
// token made on the device, through the FEEDBACK broadcast to the app's receiver (see
// XGPushBaseReceiver). No push service can be reached, so nothing is ever pushed.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class XGPushManager {

    private static String account;

    private static String token;

    /** Binds the device to the account; "*" unbinds it (the app passes "*" on logout). */
    public static void registerPush(Context context, String account) {
        XGPushManager.account = "*".equals(account) ? null : account;
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("type", "register").putExtra("errorCode", 0).putExtra("token", token));
    }

    /** The notification that opened this activity: none, as nothing is pushed. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
