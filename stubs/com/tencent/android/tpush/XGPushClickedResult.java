// Stand-in for Tencent XG push's XGPushClickedResult (com.tencent.xinge), which can't be had: no registry
// serves it. XGPushBaseReceiver fills it from the broadcast.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
