// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: only the members the app uses.
package com.hyphenate.chat;

public class EMOptions {

    private String appKey;
    private String huaweiPushAppId;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setHuaweiPushAppId(String appId) {
        this.huaweiPushAppId = appId;
    }
}
