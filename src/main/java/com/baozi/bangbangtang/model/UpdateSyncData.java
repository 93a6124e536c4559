/*
 * Serializable bundle of update and display settings, including version and package fields and two
 * lists of BBTUpdateSyncManager.TabBarIcon.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.util.BBTUpdateSyncManager;

import java.io.Serializable;
import java.util.List;

public class UpdateSyncData implements Serializable {
    public int showMallIconDate;

    public List<String> showShopCartUrlArray;

    public int showSplashDate;

    public String focusTab;

    public boolean isMustUpdate;

    public String updateTitle;

    public String updateInfo;

    public String lastVersion;

    public String uri;

    public String packageUrl;

    public List<BBTUpdateSyncManager.TabBarIcon> tabBarIcon;

    public List<BBTUpdateSyncManager.TabBarIcon> tabBarIcon3;

    /**
     * Starts at 999999 rather than 0 whenever an instance is built through the no-arg constructor
     * and nothing overwrites it.
     */
    public int noticeTimes = 999999;

    public int showPraiseTip;
}
