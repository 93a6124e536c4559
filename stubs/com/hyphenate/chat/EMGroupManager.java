// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: only the members the app uses.
package com.hyphenate.chat;

public class EMGroupManager {

    /**
     * Groups live only in the IM service, which can't be had; the in-memory client has none to load.
     */
    public void loadAllGroups() {
    }
}
