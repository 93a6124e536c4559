/*
 * Tests the settings screen reached from the me tab: the cache size label and clearing it, the
 * rows that open profile editing, addresses and help, the help page for a signed-out user, and a
 * dialog opened by flings on the about row. The first test fills the cache before launching
 * settings, then identifies each screen by the class of the intent that a click starts. The fling
 * helper builds raw touch events and sends them through the view's root.
 */
package com.baozi.bangbangtang.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.chat.BBTCallCenterChatActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.web.BBTWebViewActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings from the me tab: the cache size and its clearing, help, the way to one's profile and addresses. */
public class SettingTest extends AppTest {

    private Intent settingsFromMeTab() {
        BBTMainActivity main = launch(BBTMainActivity.class);
        main.findViewById(R.id.bbt_tab_main_4).performClick();
        // The pause and the wait for the nickname 小糖 let the me tab load the profile before its
        // settings button is clicked.
        run(300);
        waitFor(() -> shows(main.findViewById(R.id.bbt_new_usercenter_main_layout), "小糖"));
        main.findViewById(R.id.bbt_new_usercenter_setting).performClick();
        return nextStarted(main);
    }

    @Test
    public void showsAndClearsCacheOpensProfileAddressesAndHelpChat() throws Exception {
        signIn("13800000001");
        Intent intent = settingsFromMeTab();
        // A 300 KB file (300 * 1024 = 307200 bytes) is written under the cache dir before settings
        // launches, so the size label read right after launch has something to count.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics/p1.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        BBTSettingActivity settings = launch(BBTSettingActivity.class, intent);
        TextView size = settings.findViewById(R.id.huancun).findViewById(R.id.bbt_huancun);
        assertNotEquals("0B", size.getText().toString());
        // One click on the cache row clears the cache at once: the label reads 0B and the file is
        // gone, with no wait in between.
        settings.findViewById(R.id.huancun).performClick();
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.touxiang).performClick();
        assertEquals(BBTUserInfoEditActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.address_manage).performClick();
        assertEquals(BBTAddressActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.bbt_helper).performClick();
        // nextStarted is asked again and again until a chat screen shows up, so the chat may start
        // after other intents or after a delay.
        waitFor(() -> {
            Intent chat = nextStarted(settings);
            return chat != null && chat.getComponent().getClassName().equals(BBTCallCenterChatActivity.class.getName());
        });
    }

    @Test
    public void helpOpensTheAskPageWhenLoggedOut() {
        // No one is signed in here, and the ask page address arrives through the askUrl extra;
        // help must pass it on as the web screen's url extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTSettingActivity.class);
        intent.putExtra("askUrl", server.getBaseUrl() + "/m/uicommon/ask");
        BBTSettingActivity settings = launch(BBTSettingActivity.class, intent);
        settings.findViewById(R.id.bbt_helper).performClick();
        Intent web = nextStarted(settings);
        assertEquals(BBTWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/m/uicommon/ask", web.getStringExtra("url"));
    }

    /** A finger's quick fling to the right across the middle of a view: down, moves and up through its window. */
    private static void fling(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The touch starts a quarter of the way across and half way down the view. Four moves of
        // 50 pixels, 10 ms apart, then an up at 250 pixels after 50 ms, make a rightward swipe of
        // about 5000 pixels a second.
        float x = xy[0] + v.getWidth() / 4f;
        float y = xy[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 50 * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 250, y, 0));
    }

    @Test
    public void eightQuickFlingsOnAboutOpenTheServerSwitch() {
        BBTSettingActivity settings = launch(BBTSettingActivity.class);
        View about = settings.findViewById(R.id.bbt_setting_about);
        assertTrue(about.isShown());
        // Eight flings, with a short run between each, must end with the server address dialog
        // showing, titled 请输入IP地址.
        for (int i = 0; i < 8; i++) {
            fling(about);
            run(30);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("请输入IP地址", Shadows.shadowOf(dialog).getTitle().toString());
    }
}
