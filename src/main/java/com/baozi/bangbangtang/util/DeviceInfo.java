/*
 * Static device and app information read through AppContext: Android ID, version name, channel
 * from manifest meta-data, and SDK level. It also holds a debug switch that ApiUrls consults for
 * the test server address; the switch lives only in memory and starts off in every new process.
 */
package com.baozi.bangbangtang.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.baozi.bangbangtang.AppContext;

/**
 * 设备和应用信息，以及调试开关（设置页的隐藏手势切换）
 */
public class DeviceInfo {

    /**
     * 调试模式：ApiUrls 用测试服务器地址
     */
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void toggleDebug() {
        // Each call flips the switch, so two calls restore it.
        debugEnabled = !debugEnabled;
    }

    /**
     * 调试包（manifest 的 android:debuggable）才认隐藏的服务器地址命令
     */
    public static boolean isDebuggable() {
        // True only when the FLAG_DEBUGGABLE bit is set in the application flags.
        return (AppContext.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        AppContext context = AppContext.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package lookup fails.
            return null;
        }
    }

    /**
     * 渠道：manifest 的 meta-data UMENG_CHANNEL
     */
    public static String getChannel() {
        AppContext context = AppContext.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL string from the application's manifest meta-data.
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
