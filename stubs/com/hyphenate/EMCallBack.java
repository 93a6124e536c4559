// Stand-in for the Hyphenate IM SDK (com.hyphenate), which can't be had: only the members the app uses.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
