// Stand-in for Umeng share's SocializeUtils (com.umeng.umsdk:share-core), which can't be had: no
// registry serves it.
package com.umeng.socialize.utils;

import android.app.ProgressDialog;

public class SocializeUtils {

    /** Closes the dialog if it is open. */
    public static void safeCloseDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
