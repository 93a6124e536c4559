// Stand-in for Tencent XG push's XGPushShowedResult (com.tencent.xinge), which can't be had: no registry
// serves it. The app uses it only as a callback parameter type.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
