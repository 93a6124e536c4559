/*
 * Keeps the app's server-driven configuration current. It posts device details to the sync
 * endpoint and stores the login values from the reply. When the reply names a new resource
 * archive, it downloads that archive and unpacks it into a private sync folder. The unpacked
 * syncsetting.json is parsed lazily into the shared updateData field; when that file cannot be
 * read, the code first unpacks a sync.zip bundled in the assets. The tab icon, focus tab and
 * splash accessors read either that parsed data or the last sync reply. Extraction, settings reads
 * and zip deletion all lock on the single shared instance, and checkUpdate drives the update
 * dialogs from the parsed version data.
 */
package com.baozi.bangbangtang.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.SyncData;
import com.baozi.bangbangtang.model.UpdateSyncData;
import com.baozi.bangbangtang.model.basic.Pic;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the constructor creates the sync folders
 * and records whether a settings file is already on disk.
 */
public class BBTUpdateSyncManager {
    /**
     * Created lazily by getInstance; the locking methods below synchronize on this object, so it
     * must be set before any of them run.
     */
    private static BBTUpdateSyncManager instance = null;

    /**
     * One of these two strings is sent as pushAuthority in the sync request, chosen by whether
     * notifications are enabled for the app.
     */
    private final static String UNAUTHORIZED = "unAuthorized";
    private final static String AUTHORIZED = "authorized";

    private static String syncSettingsFileName = "syncsetting.json";
    private static String updateSyncFileName = "updatesync";
    private static String zipExtension = "zip";
    private static String updateSyncDirName = "updatesync";
    private static String bundleName = "bundle";
    private static String syncSettingsDirName = "syncsettings";
    /**
     * URL of the latest resource archive named by the server; the background extraction thread
     * reads it to record the URL once unpacking succeeds.
     */
    private String resourceUrl;
    private String syncDir;
    private String zipPath;
    private String syncSettingsPath;
    /**
     * Fixed at construction: true when no settings file had been unpacked yet, and not recomputed
     * after later extractions.
     */
    private boolean settingsMissing;
    /**
     * Last sync reply, replaced on every successful response, with null when parsing yields
     * nothing; getSplashPic reads it.
     */
    private SyncData syncData;

    /**
     * Parsed settings, filled lazily by the getters from the unpacked file or the bundled assets;
     * once set it is not read again, so a newly unpacked file is only picked up after this is
     * cleared.
     */
    public UpdateSyncData updateData;

    /**
     * Counts sync requests sent; it is incremented as soon as a request is posted, not when it
     * completes, and getUpdateSyncData uses zero to decide whether to start one.
     */
    public int requestCount = 0;

    /**
     * Callbacks for requestSync: onSyncData receives the parsed reply after a successful response,
     * and onSyncFinished reports true only when a new archive was downloaded and unpacked.
     */
    public static interface SyncListener {
        void onSyncData(SyncData data);

        void onSyncFinished(boolean updated);
    }

    public BBTUpdateSyncManager() {
        // Builds the private sync folder under the system data directory; with a data directory of
        // /data this is /data/data/com.baozi.bangbangtang/sync, created if absent.
        String syncPath = Environment.getDataDirectory()
                .getAbsolutePath()
                + "/data/com.baozi.bangbangtang/sync";

        File syncFile = new File(syncPath);
        if (!syncFile.exists()) {
            syncFile.mkdirs();
        }

        // Downloaded archives always go to this single fixed path, updatesync.zip in the sync
        // folder.
        zipPath = syncPath + "/" + updateSyncFileName + "." + zipExtension;
        // Archives unpack into syncsettings, and every relative icon and splash name resolves
        // against this folder.
        syncDir = syncPath + "/" + syncSettingsDirName;

        File syncSettingsFile = new File(syncDir);
        if (!syncSettingsFile.exists()) {
            syncSettingsFile.mkdirs();
        }

        syncSettingsPath = syncDir + "/" + syncSettingsFileName;
        settingsMissing = !new File(syncSettingsPath).exists();
        updateData = null;
    }

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    public synchronized static BBTUpdateSyncManager getInstance() {
        if (instance == null) {
            instance = new BBTUpdateSyncManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void requestSync(final SyncListener listener) {
        // The device token and device id are added only when they are non-empty, while
        // pushAuthority is always included.
        HashMap map = new HashMap();
        String token = SettingsStore.getInstance().getDeviceToken();
        if (token != null && token.length() > 0) {
            map.put("deviceToken", token);
        }
        String deviceId = DeviceInfo.getDeviceId();
        if (deviceId != null && deviceId.length() > 0) {
            map.put("idfa", deviceId);
        }
        boolean notificationEnabled = BBTUtil.isNotificationEnabled(AppContext
                .getInstance());
        map.put("pushAuthority", notificationEnabled ? AUTHORIZED
                : UNAUTHORIZED);

        JSONObject jsonObject = new JSONObject(map);

        // Flow of a reply: errno check, parse, store login values, then an optional archive
        // download whose unpacking ends the sync; every other branch ends with
        // onSyncFinished(false).
        HttpRequestManager.getInstance().postRequest(ApiUrls.getSyncUrl(),
                jsonObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleRespond((BBTRespondData) response);
                    }

                    public void handleRespond(BBTRespondData response) {
                        final BBTRespondData data = response;
                        // Any errno other than "0" ends the sync with onSyncFinished(false) and
                        // leaves the stored reply untouched.
                        if (data.errno.equals("0")) {
                            SyncData syncData;
                            syncData = GsonHelper.fromJson(data.data,
                                    SyncData.class);
                            // The field is overwritten before the listener runs, so getSplashPic
                            // already sees the new reply, or null, inside onSyncData.
                            BBTUpdateSyncManager.this.syncData = syncData;
                            listener.onSyncData(BBTUpdateSyncManager.this.syncData);
                            if (syncData != null) {
                                // Login values are stored from every parsed reply, even when no
                                // archive download follows.
                                SettingsStore.getInstance().setHuanxinId(
                                        syncData.huanxinId);
                                SettingsStore.getInstance().setHuanxinPwd(
                                        syncData.password);
                                SettingsStore.getInstance().setForcedLogin(
                                        syncData.forcedLogin);
                                resourceUrl = syncData.resourceUrl;
                                // Downloads only when the server names a URL different from the
                                // one last unpacked; the same URL twice in a row goes straight to
                                // onSyncFinished(false).
                                if (resourceUrl != null
                                        && resourceUrl.length() > 0
                                        && !resourceUrl
                                        .equals(SettingsStore.getInstance()
                                                .getLastTimeUpdateUrl())) {
                                    // Saves the archive to zipPath; a download error reports
                                    // onSyncFinished(false).
                                    HttpRequestManager
                                            .getInstance()
                                            .downloadFile(
                                                    resourceUrl,
                                                    zipPath,
                                                    new Response.Listener<byte[]>() {
                                                        @Override
                                                        public void onResponse(
                                                                byte[] response) {
                                                            handleResource(response);
                                                        }

                                                        public void handleResource(
                                                                byte[] response) {
                                                            // Unpacking runs on a new thread, so on this path
                                                            // the listener's onSyncFinished is called from that
                                                            // thread rather than from the response callback.
                                                            new Thread(
                                                                    new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                            boolean ret = false;
                                                                            // Takes the instance lock, so it cannot overlap a
                                                                            // settings read or another extraction.
                                                                            ret = extractZipFile(zipPath);
                                                                            if (ret) {
                                                                                // The URL is saved only after a successful
                                                                                // extraction, so after a failed unpack the same
                                                                                // archive is fetched again on the next sync.
                                                                                SettingsStore
                                                                                        .getInstance()
                                                                                        .setLastTimeUpdateUrl(
                                                                                                resourceUrl);
                                                                                // Marks the stored file as not yet validated;
                                                                                // loadLocalSettings sets the flag back to true once
                                                                                // the new file parses.
                                                                                SettingsStore
                                                                                        .getInstance()
                                                                                        .setSyncFileValid(
                                                                                                false);
                                                                                // The archive is removed only on success; after a
                                                                                // failed extraction it stays at zipPath.
                                                                                deleteZipFile();
                                                                                listener.onSyncFinished(true);
                                                                            } else {
                                                                                listener.onSyncFinished(false);
                                                                            }
                                                                        }
                                                                    }).start();
                                                        }
                                                    },
                                                    new Response.ErrorListener() {

                                                        @Override
                                                        public void onErrorResponse(
                                                                VolleyError error) {
                                                            listener.onSyncFinished(false);
                                                        }
                                                    });
                                } else {
                                    listener.onSyncFinished(false);
                                }
                            } else {
                                listener.onSyncFinished(false);
                            }
                        } else {
                            listener.onSyncFinished(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed sync request also reports no update.
                        listener.onSyncFinished(false);
                    }
                });
        // Counted right after posting, before any reply arrives.
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Tries to parse the unpacked settings file and records the outcome in the sync-file-valid
     * flag; a missing or empty file leaves the flag unchanged.
     */
    public void loadLocalSettings() {
        String settingsTxt = readSettingsFile(syncSettingsPath);
        if (settingsTxt != null && settingsTxt.length() > 0) {
            try {
                UpdateSyncData data = GsonHelper.fromJson(settingsTxt,
                        UpdateSyncData.class);
                SettingsStore.getInstance().setSyncFileValid(true);
            } catch (Exception e) {
                Log.i("error", e.toString());
                SettingsStore.getInstance().setSyncFileValid(false);
            }
        }
    }

    /**
     * On the first call this starts a sync and returns updateData as it stands, possibly null,
     * because parsing then happens in onSyncFinished whether or not an archive was unpacked. Later
     * calls parse synchronously if updateData is still unset. Malformed JSON is printed and leaves
     * updateData null.
     */
    public UpdateSyncData getUpdateSyncData() {
        if (requestCount == 0) {
            requestSync(new SyncListener() {

                @Override
                public void onSyncData(SyncData syncData) {
                }

                @Override
                public void onSyncFinished(boolean updated) {
                    if (updateData == null) {
                        String settingsText = readSettingsText();
                        if (settingsText != null && settingsText.length() > 0) {
                            try {
                                updateData = GsonHelper.fromJson(settingsText,
                                        UpdateSyncData.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            if (updateData == null) {
                String settingsText = readSettingsText();
                if (settingsText != null && settingsText.length() > 0) {
                    try {
                        updateData = GsonHelper.fromJson(settingsText,
                                UpdateSyncData.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return updateData;
    }

    /**
     * Works like getUpdateSyncData but never contacts the server; a parse failure is printed and
     * returns null with updateData still unset, so the next call tries again.
     */
    public UpdateSyncData getCachedUpdateSyncData() {
        if (updateData == null) {
            String assetsSettings = readSettingsText();
            if (assetsSettings != null && assetsSettings.length() > 0) {
                try {
                    updateData = GsonHelper.fromJson(assetsSettings,
                            UpdateSyncData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return updateData;
    }

    public boolean isSettingsMissing() {
        return settingsMissing;
    }

    /**
     * Prefers the unpacked file and unpacks the bundled assets only when that file cannot be read,
     * which returns null. An existing but empty file yields an empty string and skips the
     * fallback.
     */
    String readSettingsText() {
        String settingsText = readSettingsFile(syncSettingsPath);
        if (settingsText == null) {
            settingsText = readAssetSettings();
        }
        return settingsText;
    }

    /**
     * Unpacks the sync.zip bundled in the app assets into the same syncDir that server archives
     * use, then reads the settings file again. Returns null if the asset cannot be opened or
     * unpacking reports failure.
     */
    private String readAssetSettings() {
        String settingsTxt = null;
        AssetManager am = AppContext.getInstance().getAssets();
        InputStream is;
        try {
            is = am.open("sync.zip");
            if (is != null && extractZipStream(is)) {
                settingsTxt = readSettingsFile(syncSettingsPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return settingsTxt;
    }

    /**
     * Delegates to ZipUtils under the instance lock and returns its success flag.
     */
    boolean extractZipFile(String zipFilePath) {
        boolean ret = false;
        synchronized (instance) {
            ZipUtils zipUtils = new ZipUtils();
            ret = zipUtils.unzipFile(zipFilePath, syncDir);
            return ret;
        }
    }

    /**
     * Same as extractZipFile, but the archive comes from an open stream such as an asset.
     */
    boolean extractZipStream(InputStream zipStream) {
        boolean ret = false;
        synchronized (instance) {
            ZipUtils zipUtils = new ZipUtils();
            ret = zipUtils.unzipStream(zipStream, syncDir);
            return ret;
        }

    }

    // Always reads the settings file; the path argument is not used.
    String readSettingsFile(String filePath) {
        String settingsTxt = null;
        synchronized (instance) {
            try {
                FileInputStream fin = new FileInputStream(new File(
                        syncSettingsPath));
                // The buffer is sized from available() and filled by one read call; any failure,
                // including a missing file, returns null.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                settingsTxt = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return settingsTxt;
        }

    }

    /**
     * Returns true only when a regular file existed at zipPath and deleting it succeeded.
     */
    boolean deleteZipFile() {
        boolean result = false;
        synchronized (instance) {
            File file = new File(zipPath);
            if (file.isFile() && file.exists()) {
                if (file.delete()) {
                    result = true;
                }
            }
            return result;
        }

    }

    /**
     * The path is fixed; whether a splash.jpeg exists there depends on the last archive unpacked.
     */
    public String getSplashPath() {
        return syncDir + "/splash.jpeg";
    }

    /**
     * Icon pair: entries in the parsed settings hold names relative to syncDir, and the getters
     * return copies that hold full paths.
     */
    public static class TabBarIcon implements Serializable {
        public String normal;
        public String selected;
    }

    /**
     * Returns a new list of full paths; for example, a normal icon named "home.png" becomes
     * syncDir + "/home.png". Unloaded or empty settings give an empty list, never null.
     */
    public ArrayList<TabBarIcon> getTabBarIcons() {
        ArrayList<TabBarIcon> icons;
        if (updateData != null && updateData.tabBarIcon != null
                && updateData.tabBarIcon.size() > 0) {
            icons = new ArrayList<TabBarIcon>();
            for (TabBarIcon ic : updateData.tabBarIcon) {
                TabBarIcon icon = new TabBarIcon();
                icon.normal = syncDir + "/" + ic.normal;
                icon.selected = syncDir + "/" + ic.selected;
                icons.add(icon);
            }

        } else {
            icons = new ArrayList<TabBarIcon>();
        }

        return icons;
    }

    /**
     * Applies the same mapping to the tabBarIcon3 list from the settings.
     */
    public ArrayList<TabBarIcon> getAltTabBarIcons() {
        ArrayList<TabBarIcon> icons;
        if (updateData != null && updateData.tabBarIcon3 != null
                && updateData.tabBarIcon3.size() > 0) {
            icons = new ArrayList<TabBarIcon>();
            for (TabBarIcon ic : updateData.tabBarIcon3) {
                TabBarIcon icon = new TabBarIcon();
                icon.normal = syncDir + "/" + ic.normal;
                icon.selected = syncDir + "/" + ic.selected;
                icons.add(icon);
            }

        } else {
            icons = new ArrayList<TabBarIcon>();
        }

        return icons;
    }

    /**
     * Returns null when settings are not loaded or the value is empty.
     */
    public String getFocusTab() {
        if (updateData != null && !TextUtils.isEmpty(updateData.focusTab)) {
            return updateData.focusTab;
        }

        return null;
    }

    /**
     * offTime is compared in seconds. With offTime 1000 and a clock of 999500 milliseconds, which
     * is 999 seconds, the splash is returned; from 1000 seconds on it is not. A sync reply must
     * have arrived in this process.
     */
    public Pic getSplashPic() {
        if (syncData != null && syncData.appConfig != null
                && syncData.appConfig.offTime > System.currentTimeMillis() / 1000) {
            return syncData.appConfig.androidSplash;
        }
        return null;
    }

    /**
     * Shows the update prompt when the parsed latest version is newer than the installed one and
     * the prompt has been shown fewer than noticeTimes times. It depends on getUpdateSyncData, so
     * on the first call it can return early and show nothing while settings are still unparsed.
     */
    public static void checkUpdate(final Activity activity,
                                   boolean feedBackWhenIsNewest) {
        if (activity == null) {
            return;
        }
        final UpdateSyncData updateData = BBTUpdateSyncManager.getInstance()
                .getUpdateSyncData();
        if (updateData == null) {
            return;
        }
        String lastVersion = updateData.lastVersion;
        boolean isMustUpdate = updateData.isMustUpdate;
        final String downloadUrl = updateData.packageUrl;
        if (lastVersion == null || downloadUrl == null) {
            return;
        }
        Log.d("version", "nowVersion" + DeviceInfo.getVersionName());
        Log.d("version", "latestVersion" + lastVersion);
        // Example with noticeTimes 3: the stored counter goes 0, 1, 2 as the dialog appears, and
        // once it reaches 3 the dialog stops even though the version is still newer.
        if (BBTUtil.parseVersionCode(lastVersion) > BBTUtil
                .parseVersionCode(DeviceInfo.getVersionName())
                && SettingsStore.getInstance().getShowUpdateTimes() < updateData.noticeTimes
                && downloadUrl != null) {
            // The counter is raised before the dialog shows, so a showing counts even if it is
            // dismissed straight away.
            int times = SettingsStore.getInstance().getShowUpdateTimes();
            SettingsStore.getInstance().setShowUpdateTimes(times + 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Server text is used when present, with the local title used if updateTitle is null;
            // with no updateInfo, both title and body come from local strings.
            if (updateData.updateInfo != null
                    && updateData.updateInfo.length() > 0) {
                if (updateData.updateTitle != null) {
                    builder.setTitle(updateData.updateTitle).setMessage(
                            updateData.updateInfo);
                } else {
                    builder.setTitle(
                            activity.getResources().getString(
                                    R.string.bbt_update_title))
                            .setMessage(updateData.updateInfo);
                }
            } else {
                builder.setTitle(
                        activity.getResources().getString(
                                R.string.bbt_update_title)).setMessage(
                        activity.getResources().getString(
                                R.string.bbt_update_info));
            }
            builder.setPositiveButton(
                    activity.getResources().getString(
                            R.string.bbt_update_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The update service is started only when the download provider is
                            // enabled; otherwise a second dialog offers to open that provider's
                            // settings.
                            boolean enabled = isDownloadManagerEnabled();
                            if (enabled) {
                                Intent updater = new Intent(
                                        AppContext.getInstance(),
                                        BBTUpdateService.class);
                                updater.putExtra("downloadUrl", downloadUrl);
                                activity.startService(updater);
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                        activity);
                                dialogBuilder
                                        .setMessage(R.string.text_dialog_download_manager_disable_warning);
                                dialogBuilder
                                        .setNegativeButton(
                                                R.string.text_dialog_cancel,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                    }
                                                });
                                dialogBuilder
                                        .setPositiveButton(
                                                R.string.text_dialog_download_manager_disable_confirm,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        openDownloadManagerSettings(activity);
                                                    }
                                                });
                                dialogBuilder.show();
                            }
                        }
                    });
            // A mandatory update gets no cancel button, and setCancelable(false) also blocks
            // back-button dismissal, so confirm is the only way out.
            if (!isMustUpdate) {
                builder.setNegativeButton(
                        activity.getResources().getString(
                                R.string.bbt_update_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
            }
            builder.setCancelable(false);
            builder.show();
        } else {
            // Reached both when the version is not newer and when the notice limit is used up; the
            // "already newest" message shows only in the first case, and only when the caller
            // asked for feedback.
            if (feedBackWhenIsNewest
                    && BBTUtil.parseVersionCode(lastVersion) <= BBTUtil
                    .parseVersionCode(DeviceInfo.getVersionName())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(
                        R.string.bbt_update_already_newest));
                builder.setPositiveButton(activity.getResources().getString(
                        R.string.text_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }

    /**
     * Treats all three disabled states of the system download provider as off; the default and
     * enabled states count as on.
     */
    public static boolean isDownloadManagerEnabled() {
        PackageManager pm = AppContext.getInstance().getPackageManager();
        int state = pm
                .getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return false;
        }
        return true;
    }

    /**
     * Opens the download provider's app details screen and falls back to the general application
     * list if no activity handles that screen.
     */
    public static void openDownloadManagerSettings(Context context) {
        final String packageName = "com.android.providers.downloads";

        try {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } catch (ActivityNotFoundException exception) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
