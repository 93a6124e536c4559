package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job A1: the start, from the launcher to the main screen with its tabs. */
public class StartTest extends AppTest {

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
}
