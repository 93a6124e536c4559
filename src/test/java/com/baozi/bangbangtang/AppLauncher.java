package com.baozi.bangbangtang;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.DeviceInfo;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import server.BackendServer;

/**
 * The start: runs the backend stand-in on 127.0.0.1, points the app at it as the hidden switch in
 * BBTSettingActivity does (debug on, ApiUrls.setBaseUrl), launches the manifest's MAIN/LAUNCHER
 * activity (with -Dapp.uri as the intent's data, as Android does for the app's URL schemes), runs
 * the main looper in real time for -Dapp.seconds, following the activities the app starts, then
 * prints the visible texts of the top one and writes it as PNG to -Dapp.screenshot.
 */
@RunWith(BBTTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        setUpDevice();
        ShadowChoreographer.setPaused(true);
        BackendServer server = BackendServer.start(0);
        if (!DeviceInfo.isDebugEnabled()) {
            DeviceInfo.toggleDebug();
        }
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getPort());
        System.out.println("[app] backend stand-in on " + ApiUrls.getBaseUrl());

        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String uri = System.getProperty("app.uri", "");
        if (!uri.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[app] launching " + cls.getName() + (uri.isEmpty() ? "" : " with " + uri));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity top = controller.get();

        long runMs = Long.getLong("app.seconds", 5L) * 1000L;
        long start = System.currentTimeMillis();
        long last = start;
        while (System.currentTimeMillis() - start < runMs) {
            long now = System.currentTimeMillis();
            pump(Math.max(1, now - last));
            last = now;
            answerPermissionRequest(top);
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> nextCls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (nextCls == top.getClass() && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // the screen on top takes the intent itself, as a single-top activity does
                    System.out.println("[app] new intent for " + nextCls.getName());
                    controller.newIntent(next);
                } else {
                    System.out.println("[app] starting " + nextCls.getName());
                    controller = Robolectric.buildActivity(nextCls, next).setup();
                    top = controller.get();
                }
            }
            Thread.sleep(16);
        }
        View root = top.getWindow().getDecorView();
        System.out.println("[app] " + top.getClass().getSimpleName() + " window " + root.getWidth()
                + "x" + root.getHeight());
        dumpTexts(root, "  ");

        String shot = System.getProperty("app.screenshot", "");
        if (!shot.isEmpty()) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[app] screenshot " + shot);
        }
        server.stop();
    }

    private static ShadowActivity.PermissionsRequest answered;

    /**
     * The emulated device as a real one is: it reports this machine's CPU (x86_64 or arm64-v8a), as
     * libraries that pick binaries by ABI read it, and has an ANDROID_ID (the app's device id).
     */
    public static void setUpDevice() {
        String arch = System.getProperty("os.arch", "");
        ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI",
                arch.contains("aarch64") || arch.contains("arm") ? "arm64-v8a" : "x86_64");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * Runs at most 100 due tasks of the main looper, then moves the clock on by ms: a library that
     * re-posts itself with no delay (pull-to-refresh, endless animations) can't hold the clock still.
     */
    public static void pump(long ms) {
        for (int i = 0; i < 100 && !shadowOf(getMainLooper()).isIdle(); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /** The user allows what the top activity asked for, as the system's permission dialog would. */
    public static void answerPermissionRequest(Activity top) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        Shadows.shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        System.out.println("[app] permission granted: " + String.join(", ", request.requestedPermissions));
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static void dumpTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[app]" + indent + v.getClass().getSimpleName() + ": "
                    + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpTexts(g.getChildAt(i), indent);
        }
    }
}
