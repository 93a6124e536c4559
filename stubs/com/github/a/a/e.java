// Stand-in for a WebView JS bridge's callback (CallBackFunction, called by its obfuscated name
// com.github.a.a.e), which can't be had: no registry serves it.
package com.github.a.a;

public interface e {

    /** onCallBack: the answer to a call. */
    void a(String data);
}
