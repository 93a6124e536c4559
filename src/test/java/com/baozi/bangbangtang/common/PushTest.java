package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.usercenter.BBTSettingActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Push registration and a notification click, as the XG push service delivers them. */
public class PushTest extends AppTest {

    @Test
    public void registrationStoresTokenAndClickOpensItsUriOnTheNextScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // the app registered at its start; the registration result reaches its receiver
        waitFor(() -> SettingsStore.getInstance().getDeviceToken() != null);

        // the user taps a pushed notification: the push service tells the manifest's receiver
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(app.getPackageName())
                .putExtra("type", "clicked").putExtra("customContent", "{\"uri\":\"openvc://?vc=cartvc\"}"));
        run(1100);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        launch(BBTSettingActivity.class);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBTCartActivity.class.getName(), next.getComponent().getClassName());
    }
}
