/*
 * Drives BBTLoginActivity through each way in: an SMS code, a voice code asked for after the
 * resend countdown, a wrong code, a refused GET_ACCOUNTS request, and a WeChat auth reply
 * delivered to WXEntryActivity. Codes the app requests are read back from server.store.authCodes,
 * keyed by phone number. assertLoggedIn checks the outcome in four places: the screen finishes,
 * SettingsStore holds the user id and a token the store knows, the push account equals the user
 * id, and the main screen is started.
 */
package com.baozi.bangbangtang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Store;

/** Log in with an SMS or voice code, and with WeChat. */
public class LoginTest extends AppTest {

    /**
     * The phone used by every code test; askCode reads the code under this key.
     */
    private static final String PHONE = "13800000002";

    /** The login screen with its views, built once GET_ACCOUNTS is granted. */
    private BBTLoginActivity openLogin() {
        BBTLoginActivity login = launch(BBTLoginActivity.class);
        // Answers the permission prompt the screen raises at launch. The login button is only
        // looked up after that answer.
        AppLauncher.answerPermissionRequest(login);
        run(50); // its first frames
        assertNotNull(login.findViewById(R.id.bbt_login_button_dologin));
        return login;
    }

    private void type(BBTLoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Types the phone number, taps the button and waits for the code the stand-in "sends". */
    private String askCode(BBTLoginActivity login) {
        type(login, R.id.bbt_login_edittext_phonenum, PHONE);
        tap(login.findViewById(R.id.bbt_login_button_dologin));
        // The code arrives through the app's own request, so the map is polled until the entry
        // exists.
        waitFor(() -> server.store.authCodes.containsKey(PHONE));
        return server.store.authCodes.get(PHONE);
    }

    private static String pushAccount() {
        // Reads XGPushManager's static "account" field by reflection. assertLoggedIn expects it to
        // hold the user id after login.
        return ReflectionHelpers.getStaticField(XGPushManager.class, "account");
    }

    private void assertLoggedIn(BBTLoginActivity login, Store.User user) {
        // Waits for the screen to finish first, so the checks below see what was saved before it
        // closed.
        waitFor(() -> login.isFinishing());
        assertEquals(user.userId, SettingsStore.getInstance().getUserId());
        // The saved token must resolve to a user in the store, not merely be non-null.
        assertNotNull(server.store.userByToken(SettingsStore.getInstance().getAccessToken()));
        assertEquals(user.userId, pushAccount());
        Intent next = nextStarted(login);
        assertEquals(BBTMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void smsCodeLogsInAndOpensMain() {
        BBTLoginActivity login = openLogin();
        String code = askCode(login);
        run(300);
        // The code field is shown only after a code has been requested.
        assertTrue(login.findViewById(R.id.bbt_login_edittext_authcode_layout).isShown());
        type(login, R.id.bbt_login_edittext_authcode, code);
        tap(login.findViewById(R.id.bbt_login_button_dologin));
        assertLoggedIn(login, server.store.userByMobile(PHONE));
    }

    /** The user denies GET_ACCOUNTS and backs out of the notice: the form is there and the SMS code logs in. */
    @Test
    public void accountsDeniedStillLogsInWithTheSmsCode() {
        BBTLoginActivity login = launch(BBTLoginActivity.class);
        // Takes the request the screen made at launch and answers it by calling
        // onRequestPermissionsResult directly, with that request's own code and permissions and a
        // denial.
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        View notice = drawn(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Back is sent as a down and an up event, a full key press, to the notice's window.
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back closes only the notice; the login form must still be there.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull("the login form", login.findViewById(R.id.bbt_login_button_dologin));
        String code = askCode(login);
        run(300);
        type(login, R.id.bbt_login_edittext_authcode, code);
        tap(login.findViewById(R.id.bbt_login_button_dologin));
        assertLoggedIn(login, server.store.userByMobile(PHONE));
    }

    @Test
    public void voiceCodeAfterTheCountdownLogsIn() {
        BBTLoginActivity login = openLogin();
        askCode(login);
        run(300);
        // Clearing the map makes the wait after the confirm prove that a second code, the voice
        // one, was requested, not the SMS code from before.
        server.store.authCodes.clear();
        // the 60-second countdown ends (its last tick): "can't receive the code?" shows
        login.resetCountdown();
        assertTrue(login.findViewById(R.id.bbt_login_button_cant_receive).isShown());
        tap(login.findViewById(R.id.bbt_login_button_cant_receive));
        // the notice that a call brings the code: the user confirms it
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this notice the negative button is the one that confirms.
        tap(drawn(() -> notice.getButton(DialogInterface.BUTTON_NEGATIVE)));
        waitFor(() -> server.store.authCodes.containsKey(PHONE));
        // the app has the answer: the resend link counts down again
        TextView resend = login.findViewById(R.id.bbt_login_edittext_authcode_resend);
        // The resend link is not clickable while its countdown runs, so this shows the countdown
        // restarted.
        waitFor(() -> !resend.isClickable());
        type(login, R.id.bbt_login_edittext_authcode, server.store.authCodes.get(PHONE));
        tap(login.findViewById(R.id.bbt_login_button_dologin));
        assertLoggedIn(login, server.store.userByMobile(PHONE));
    }

    @Test
    public void wrongOrEmptyCodeShowsTheMessageAndStaysLoggedOut() {
        BBTLoginActivity login = openLogin();
        String code = askCode(login);
        run(300);
        // no code: the button stays disabled
        assertFalse(login.findViewById(R.id.bbt_login_button_dologin).isEnabled());
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(login, R.id.bbt_login_edittext_authcode, code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.bbt_login_button_dologin));
        // The toast text is a CharSequence; String.valueOf turns it into a String so equals can
        // match.
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // A failed login leaves no user id saved.
        assertNull(SettingsStore.getInstance().getUserId());
    }

    @Test
    public void weixinReplyLogsIn() {
        BBTLoginActivity login = openLogin();
        login.findViewById(R.id.bbt_login_layout_weixin).performClick();
        // Picks WeChat in the login menu dialog, which makes the app send its auth request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bbt_login_menu_weixin_btn).performClick();
        // WeChat's answer to the auth request, as the WeChat app hands it to wxapi/WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode42";
        resp.state = "bbt_weixin_login";
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle, which then travel as the intent's
        // extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        // The content, sdk version and package values each appear twice, as extras and as the
        // arguments of the _mmessage_checksum value. Changing one means changing both.
        Intent reply = new Intent(login, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // Only create() is run. WXEntryActivity must finish within it, once the reply is handled.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        assertTrue(entry.isFinishing());
        // the stand-in makes the user on the login's request; the test reads it once that answered
        waitFor(login::isFinishing);
        // The WeChat user is looked up by "wx:" plus the auth code given in the response.
        assertLoggedIn(login, server.store.userByMobile("wx:wxcode42"));
    }
}
