/*
 * Puts a settings package naming version 1.1 into the test server's config. It then checks that
 * the main screen, once its permission request is answered, shows the package's updateInfo in an
 * alert dialog, and that pressing the positive button starts BBTUpdateService, whose
 * DownloadManager request targets the package on the server. The settings file is deleted before
 * and after, and the sync manager singleton is cleared, so nothing left by an earlier run feeds
 * the check.
 */
package com.baozi.bangbangtang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** A newer version in the sync's settings package opens the update dialog; accepting downloads it. */
public class UpdateTest extends AppTest {

    /** The sync settings the app unzips (kept in the app's data folder): none before, none left after. */
    private File settingsFile() {
        return new File(new File(BBTUpdateSyncManager.getInstance().getSplashPath()).getParent(), "syncsetting.json");
    }

    @After
    public void removeSettings() {
        settingsFile().delete();
    }

    @Test
    public void newerVersionOpensDialogAndAcceptingDownloadsThePackage() {
        // Reads the private config field of the server's store by reflection. The added
        // syncSettings name version 1.1, a package path relative to the server, the dialog text,
        // no forced update and three notices.
        JsonObject config = (JsonObject) ReflectionHelpers.getField(server.store, "config");
        config.add("syncSettings", new JsonParser().parse("{\"lastVersion\":\"1.1\",\"packageUrl\":\"/upload/bbt-1.1.apk\","
                + "\"updateInfo\":\"新版本上线\",\"isMustUpdate\":false,\"noticeTimes\":3}"));
        removeSettings();
        // Clears the private static instance field by reflection, so a manager built earlier in
        // the run is not reused.
        ReflectionHelpers.setStaticField(BBTUpdateSyncManager.class, "instance", null);
        // the device's own download manager, a system package
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);

        BBTMainActivity main = launch(BBTMainActivity.class);
        AppLauncher.answerPermissionRequest(main);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本上线", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);

        Intent updater;
        // Skips other services the main screen started first; the loop ends on the update service
        // or on null, and assertNotNull then reports the null.
        do {
            updater = Shadows.shadowOf(main).getNextStartedService();
        } while (updater != null && !updater.getComponent().getClassName().equals(BBTUpdateService.class.getName()));
        assertNotNull(updater);
        // After create and startCommand, the service's private downloadId field holds the id of
        // the request it gave the shadow DownloadManager.
        BBTUpdateService service = Robolectric.buildService(BBTUpdateService.class, updater).create().startCommand(0, 1).get();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(
                Shadows.shadowOf(dm).getRequest((Long) ReflectionHelpers.getField(service, "downloadId")));
        // The relative package path is expected resolved against the test server's base URL.
        assertEquals(server.getBaseUrl() + "/upload/bbt-1.1.apk", request.getUri().toString());
    }
}
