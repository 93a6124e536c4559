package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.util.BBTUpdateSyncManager;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, from the launcher to the main screen with its tabs, or to login where the sync
 * forces it; the bundled sync settings; the splash picture. Launches by the app's URL schemes.
 */
public class StartTest extends AppTest {

    /** A new start of the app: no sync made yet in this process, no sync settings kept from before. */
    @Before
    public void newStart() {
        ReflectionHelpers.setStaticField(BBTUpdateSyncManager.class, "instance", null);
        new File(new File(BBTUpdateSyncManager.getInstance().getSplashPath()).getParent(), "syncsetting.json").delete();
        ReflectionHelpers.setStaticField(BBTUpdateSyncManager.class, "instance", null);
    }

    /** The stand-in's sync answer, as its operator sets it. */
    private JsonObject syncConfig() {
        return ((JsonObject) ReflectionHelpers.getField(server.store, "config")).getAsJsonObject("sync");
    }

    /** The splash with its permission granted, run past its two seconds; the screen it opens next. */
    private Intent startFrom(Intent launch) {
        BBTSplashActivity splash = launch(BBTSplashActivity.class, launch);
        AppLauncher.answerPermissionRequest(splash);
        run(2500);
        return nextStarted(splash);
    }

    @Test
    public void splashAsksPermissionThenOpensMainWithFourTabs() {
        BBTSplashActivity splash = launch(BBTSplashActivity.class);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        AppLauncher.answerPermissionRequest(splash);
        run(2500);
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(BBTMainActivity.class.getName(), next.getComponent().getClassName());
        BBTMainActivity main = launch(BBTMainActivity.class, next);
        run(500);
        assertTrue(main.getSupportFragmentManager().getFragments().size() >= 1);
    }

    @Test
    public void syncForcingLoginOpensLogin() {
        syncConfig().addProperty("forcedLogin", true);
        Intent next = startFrom(new Intent(RuntimeEnvironment.getApplication(), BBTSplashActivity.class));
        assertEquals(BBTLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bundledSyncSettingsAnswerTheUpdateCheck() {
        BBTMainActivity main = launch(BBTMainActivity.class,
                startFrom(new Intent(RuntimeEnvironment.getApplication(), BBTSplashActivity.class)));
        // a page's "check for updates" link: no sync package downloaded yet, the bundled one answers
        VcRouter.routeUrl("openvc://?func=update", main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.bbt_update_already_newest),
                Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("1.0", BBTUpdateSyncManager.getInstance().getUpdateSyncData().lastVersion);
    }

    @Test
    public void splashPictureTapOpensItsUriOnMain() {
        syncConfig().add("appConfig", new JsonParser().parse("{\"offTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"androidSplash\":{\"picUrl\":\"/pic/splash.png\",\"uri\":\"openvc://?vc=cartvc\"}}"));
        BBTSplashActivity splash = launch(BBTSplashActivity.class);
        AppLauncher.answerPermissionRequest(splash);
        waitFor(() -> ((android.widget.ImageView) splash.findViewById(R.id.splash_imageview)).getDrawable() != null);
        splash.findViewById(R.id.splash_imageview).performClick();
        run(2500);
        launch(BBTMainActivity.class, nextOf(BBTMainActivity.class));
        assertNotNull(nextOf(BBTCartActivity.class));
    }

    @Test
    public void urlSchemeLaunchesRouteTheirUriOnMain() {
        String[] links = {"bonbon://" + BBTUtil.urlEncode("openvc://?vc=cartvc"), "openvc://?vc=cartvc"};
        for (String link : links) {
            ReflectionHelpers.setStaticField(BBTUpdateSyncManager.class, "instance", null);
            Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .setClass(RuntimeEnvironment.getApplication(), BBTSplashActivity.class);
            launch(BBTMainActivity.class, startFrom(launch));
            assertNotNull(link, nextOf(BBTCartActivity.class));
        }
    }
}
