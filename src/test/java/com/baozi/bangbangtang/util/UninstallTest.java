/*
 * Checks that the splash screen starts BBTUninstallService and that, while the created service is
 * alive, deleting a file under the app's /data/data folder starts an ACTION_VIEW activity on the
 * uninstall URL. The file is made before the splash so there is something to delete. The service
 * is built from the very intent the splash queued, and it is destroyed in finally even when an
 * assertion fails.
 */
package com.baozi.bangbangtang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.main.BBTSplashActivity;
import java.io.File;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** The watch the splash starts opens the uninstall page when the app's data is deleted. */
public class UninstallTest extends AppTest {

    @Test
    public void deletingTheDataFolderOpensTheUninstallPage() throws IOException {
        File data = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
        data.mkdirs();
        // nanoTime gives the name a new value on each run.
        File file = new File(data, "uninstall-watch-" + System.nanoTime());
        file.createNewFile();
        BBTSplashActivity splash = Robolectric.buildActivity(BBTSplashActivity.class).create().get();
        Intent watch = Shadows.shadowOf(splash).getNextStartedService();
        assertEquals(BBTUninstallService.class.getName(), watch.getComponent().getClassName());
        ServiceController<BBTUninstallService> service = Robolectric.buildService(BBTUninstallService.class, watch).create();
        // getNextStartedActivity removes each activity it returns, so this loop empties the queue
        // of activities already started, and the one read after the deletion can only come from
        // it.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        try {
            // the system removes the app's files as it uninstalls it
            file.delete();
            waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(ApiUrls.getUninstallUrl(), page.getDataString());
        } finally {
            service.destroy();
        }
    }
}
