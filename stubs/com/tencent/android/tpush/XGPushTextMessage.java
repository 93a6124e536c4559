// Stand-in for Tencent XG push's XGPushTextMessage (com.tencent.xinge), which can't be had: no registry
// serves it. The app uses it only as a callback parameter type.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
