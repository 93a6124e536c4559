// Stand-in for Tencent XG push's XGPushRegisterResult (com.tencent.xinge), which can't be had: no registry
// serves it. XGPushBaseReceiver fills it from the broadcast.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    String token;

    public String getToken() {
        return token;
    }
}
