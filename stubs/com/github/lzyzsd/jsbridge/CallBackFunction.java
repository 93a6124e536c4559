// Stand-in for a WebView JS bridge's callback (com.github.lzyzsd.jsbridge.CallBackFunction), which
// can't be had: no registry serves it.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    /** The answer to a call. */
    void onCallBack(String data);
}
