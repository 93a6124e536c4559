// Stand-in for Tencent XG push's XGPushManager (com.tencent.xinge), which can't be had: no registry
// serves it. It keeps the account the app registers; no push service can be reached, so nothing is
// ever pushed and no notification is ever clicked.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    private static String account;

    /** Binds the device to the account; "*" unbinds it (the app passes "*" on logout). */
    public static void registerPush(Context context, String account) {
        XGPushManager.account = "*".equals(account) ? null : account;
    }

    /** The notification that opened this activity: none, as nothing is pushed. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
