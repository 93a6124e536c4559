package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.usercenter.BBTSettingActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Job L54: push registration and a notification click, as the XG push service delivers them. */
public class PushTest extends AppTest {

    @Test
    public void registrationStoresTokenAndClickOpensItsUriOnTheNextScreen() {
        Context app = RuntimeEnvironment.getApplication();
        BBTPushReceiver receiver = new BBTPushReceiver();
        XGPushRegisterResult registered = new XGPushRegisterResult();
        ReflectionHelpers.setField(registered, "token", "xg-token-1");
        receiver.onRegisterResult(app, 0, registered);
        assertEquals("xg-token-1", SettingsStore.getInstance().getDeviceToken());

        XGPushClickedResult clicked = new XGPushClickedResult();
        ReflectionHelpers.setField(clicked, "customContent", "{\"uri\":\"openvc://?vc=cartvc\"}");
        receiver.onNotifactionClickedResult(app, clicked);
        run(1100);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        launch(BBTSettingActivity.class);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBTCartActivity.class.getName(), next.getComponent().getClassName());
    }
}
