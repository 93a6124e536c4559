// Stand-in for Umeng share's SocializeUtils (com.umeng.umsdk:share-core, called by its obfuscated
// name utils.e), which can't be had: no registry serves it.
package com.umeng.socialize.utils;

import android.app.ProgressDialog;

public class e {

    /** Closes the dialog if it is open. */
    public static void a(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
