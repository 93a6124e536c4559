package com.baozi.bangbangtang;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * The Application. getInstance() is set before any singleton loads (HttpRequestManager and
 * SettingsStore read it when their classes load).
 */
public class AppContext extends Application {

    private static AppContext instance;
    private static VideoProxy proxy;

    public AppContext() {
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * 初始化图片加载和信鸽推送。环信和友盟由BBTMainActivity、BBTSplashActivity启动。
     */
    public void initServices() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(BBTUtil.getMemoryAndDiskOptions())
                .build();
        ImageLoader.getInstance().init(config);

        // 已登录时绑定用户，未登录时与登出一样用"*"
        String userId = SettingsStore.getInstance().getUserId();
        XGPushManager.registerPush(this, TextUtils.isEmpty(userId) ? "*" : userId);
    }

    /**
     * The name of the process with this pid, or null when none of the running processes has it.
     */
    public String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static VideoProxy getProxy() {
        if (proxy == null) {
            proxy = new VideoProxy();
        }
        return proxy;
    }

    /**
     * The players ask this for the URL to play. No caching proxy runs here, so the players stream
     * the video from its own URL.
     */
    public static class VideoProxy {
        public String getProxyUrl(String url) {
            return url;
        }
    }
}
