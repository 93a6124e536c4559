// Stand-in for Tencent XG push's XGPushClickedResult (com.tencent.xinge), which can't be had: no registry
// serves it. The push service that would fill it can't be reached.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
