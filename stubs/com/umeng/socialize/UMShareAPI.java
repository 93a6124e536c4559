// Stand-in for Umeng share's UMShareAPI (com.umeng.umsdk:share-core), which can't be had: no
// registry serves it. WeChat answers a share through its callback activity
// (weixin.view.WXCallbackActivity), not through an activity result, so there is nothing to hand on
// here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
