// Stand-in for a WebView JS bridge's handler (com.github.lzyzsd.jsbridge.BridgeHandler), which
// can't be had: no registry serves it.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** A page's call with its data; the answer goes to function. */
    void handler(String data, CallBackFunction function);
}
