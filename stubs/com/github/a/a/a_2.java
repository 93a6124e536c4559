// Stand-in for a WebView JS bridge's handler (BridgeHandler, called by its obfuscated name
// com.github.a.a.a_2), which can't be had: no registry serves it.
package com.github.a.a;

public interface a_2 {

    /** handler: a page's call with its data; the answer goes to function. */
    void a(String data, e function);
}
