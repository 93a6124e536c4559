// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {

    /**
     * The user as the app's profile provider knows them; null without a provider.
     */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }
}
