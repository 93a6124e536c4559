/*
 * Holds the pull-to-refresh label texts as constants, each looked up from string resources through
 * AppContext.getInstance() when the class is first loaded. Because they are resolved only once, a
 * later locale change is not reflected. AppContext must be ready before anything touches this
 * class.
 */
package com.baozi.bangbangtang.util;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;

public class PullToRefreshStrings {
	public static final String PULLING_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_pulling);
    public static final String REFRESHING_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_refreshing);
    public static final String PULL_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_pull);
    public static final String REFRESH_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_refresh);
    public static final String PULL_RELEASE_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_pull_release);
    public static final String REFRESH_RELEASE_TEXT = AppContext.getInstance().getString(R.string.text_pulltorefresh_refresh_release);
}
