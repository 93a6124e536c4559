// Stand-in for Tencent XG push's XGPushRegisterResult (com.tencent.xinge), which can't be had: no registry
// serves it. The push service that would fill it can't be reached.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private String token;

    public String getToken() {
        return token;
    }
}
