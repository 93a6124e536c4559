/*
 * Runs a phone-number sign-in screen: the user types a number, requests an SMS code, types the
 * code and logs in, with WeChat sign-in and a voice code as alternatives. Text watchers and click
 * handlers route every screen change through setEditMode, which allows only certain transitions of
 * editMode and updates the views for each. After a code is sent, a Timer ticks once a second and
 * posts each tick through LoginHandler to the main thread. When the count reaches zero, the resend
 * links appear. login sends all three sign-in kinds and, on success, stores the session, posts a
 * login event and closes the screen.
 */
package com.baozi.bangbangtang.login;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.LoginMenuDialog;
import com.baozi.bangbangtang.common.MainPermissions;
import com.baozi.bangbangtang.common.SessionManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.LoginData;
import com.baozi.bangbangtang.model.SendAuthCodeData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.baozi.bangbangtang.web.VcRouter;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;

public class BBTLoginActivity extends BaseActivity {

    /**
     * Screen states held in editMode. The usual path is init, then editPhoneNum while typing, then
     * canSendAuthCode at 11 characters. A successful code request moves to editAuthCode, and the
     * end of the countdown moves to canReSendAuthCode.
     */
    public enum BBTLoginEditMode {
        BBTLoginEditMode_init,
        BBTLoginEditMode_editPhoneNum,
        BBTLoginEditMode_canSendAuthCode,
        BBTLoginEditMode_editAuthCode,
        BBTLoginEditMode_canReSendAuthCode
    }

    /**
     * Chooses the loginType value that login sends: authcode gives "1", password gives "2" and
     * weixin gives "3". Only authcode and weixin are requested in this class.
     */
    public enum BBTLoginRequestType {
        BBTLoginRequestType_authcode,
        BBTLoginRequestType_password,
        BBTLoginRequestType_weixin
    }

    /**
     * Set to init in initViews and changed afterwards only inside setEditMode. The login button
     * and the phone editor action read it to choose between requesting a code and logging in.
     */
    private BBTLoginEditMode editMode;

    /**
     * Format string that takes one integer, the seconds left. updateResendCountdown fills it on
     * every tick.
     */
    private String resendFormat;

    private LinearLayout layoutMain;
    private LinearLayout cancelLayout;
    private Button cancelButton;
    private RelativeLayout logoLayout;
    private LinearLayout noticeTitleLayout;
    private TextView noticeTitleText;
    private LinearLayout editTextLayout;
    private EditText phoneNumEdit;
    private LinearLayout authCodeLayout;
    private EditText authCodeEdit;
    private Button loginButton;
    private TextView cantReceiveText;
    private RelativeLayout weixinLayout;
    private TextView eulaText;

    private TextView resendText;
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_LOGIN_STATE = "bbt_weixin_login";

    /**
     * Only the length is compared with this, not the characters, so any 11 characters count as a
     * full number.
     */
    private final static int PHONE_NUMBER_LENGTH = 11;
    /**
     * Equal to EditorInfo.IME_ACTION_DONE. Both editor-action listeners compare actionId with it.
     */
    private final static int IME_ACTION_DONE = 6;

    /**
     * startCountdown cancels the previous timer before replacing it, and resetCountdown cancels it
     * when the count reaches zero.
     */
    private Timer countdownTimer;
    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Created on the main thread in initViews. Messages sent from the Timer's background thread
     * are therefore handled on the UI thread.
     */
    private Handler timerHandler;
    /**
     * Holds the activity only through a WeakReference, so a queued tick does not keep a destroyed
     * activity alive. Once the activity is collected, messages are ignored.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<BBTLoginActivity> activityRef;
        public LoginHandler(WeakReference<BBTLoginActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BBTLoginActivity activity = activityRef.get();
            if (activity != null) {
                // msg.what carries the seconds left. With a 60-second countdown, the values 60
                // down to 1 update the label, and the tick that carries 0 stops the timer and
                // switches to the resend state.
                if (msg.what >= 1) {
                    activity.updateResendCountdown(msg.what);
                } else {
                    activity.resetCountdown();
                }

            }
        }
    }

    // 微信登录
    private IWXAPI weixinApi;
    /**
     * A new request is built on each WeChat tap, with the fixed scope and state. The result comes
     * back as a WXLogin event handled in onEvent.
     */
    private SendAuth.Req weixinAuthRequest;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and timerHandler are built here, before the accounts permission is requested,
        // so the form is usable whether or not it is granted.
        super.onCreate(savedInstanceState);

        // Registered here so onEvent can receive the WeChat result. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initViews();

        MainPermissions.requestAccountsPermission(this);

        // Created and registered each time the screen is created, before any listener can call
        // sendReq on it.
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        weixinApi.registerApp("YOUR_WEIXIN_APP_ID");

    }

    /**
     * Binds every view and wires all listeners. The last step creates timerHandler, the handler
     * every countdown tick is sent to.
     */
    private void initViews() {
        setContentView(R.layout.activity_bbtlogin);

        // Reset here so the first transition in setEditMode starts from init.
        editMode = BBTLoginEditMode.BBTLoginEditMode_init;
        resendFormat = getResources().getString(R.string.text_login_textview_timer_format_new);

        layoutMain = (LinearLayout)findViewById(R.id.bbt_login_layout_main);

        cancelLayout = (LinearLayout)findViewById(R.id.bbt_login_layout_cancel);
        cancelButton = (Button)findViewById(R.id.bbt_login_button_cancel);
        // When login is forced, the cancel button is hidden (INVISIBLE keeps its space) and gets
        // no listener, so it cannot close the screen.
        if (SettingsStore.getInstance().isForcedLogin()) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        logoLayout = (RelativeLayout)findViewById(R.id.bbt_login_layout_logo);
        noticeTitleLayout = (LinearLayout)findViewById(R.id.bbt_login_layout_noticetitle);
        noticeTitleText = (TextView)findViewById(R.id.bbt_login_textview_noticetitle);
        editTextLayout = (LinearLayout)findViewById(R.id.bbt_login_layout_edittext);
        phoneNumEdit = (EditText)findViewById(R.id.bbt_login_edittext_phonenum);
        authCodeEdit = (EditText)findViewById(R.id.bbt_login_edittext_authcode);
        authCodeLayout = (LinearLayout)findViewById(R.id.bbt_login_edittext_authcode_layout);

        loginButton = (Button)findViewById(R.id.bbt_login_button_dologin);
        // Starts disabled, with the disabled label. It becomes enabled when the phone field
        // reaches 11 characters.
        updateLoginButton(false);

        cantReceiveText = (TextView)findViewById(R.id.bbt_login_button_cant_receive);
        weixinLayout = (RelativeLayout)findViewById(R.id.bbt_login_layout_weixin);
        eulaText = (TextView)findViewById(R.id.bbt_login_textview_eula);
        resendText = (TextView)findViewById(R.id.bbt_login_edittext_authcode_resend);

        // Shows a notice containing the typed number and sends the voice-code request at once,
        // without waiting for the dialog to be closed.
        cantReceiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voiceAttr = getResources().getString(R.string.text_login_textview_send_voice);
                String phone = phoneNumEdit.getText().toString().trim();
                new AlertDialog.Builder(BBTLoginActivity.this)
                        .setTitle("")
                        .setMessage(String.format(voiceAttr, phone))
                        .setNegativeButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                requestVoiceAuthCode();
            }
        });

        // Tapping an empty or short phone field asks for editPhoneNum, which compacts the layout.
        // A full-length number leaves the mode unchanged.
        phoneNumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneText = phoneNumEdit.getText().toString();
                if (TextUtils.isEmpty(phoneText) || phoneText.length() < PHONE_NUMBER_LENGTH) {
                    setEditMode(BBTLoginEditMode.BBTLoginEditMode_editPhoneNum);
                }
            }
        });

        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every character counts, spaces included. Going from 10 to 11 characters moves
                // editPhoneNum to canSendAuthCode, and deleting one moves it back. After a code
                // has been sent these calls have no effect, because setEditMode accepts neither
                // target from editAuthCode or canReSendAuthCode.
                int authCount = s.length();
                if (authCount >= PHONE_NUMBER_LENGTH) {
                    setEditMode(BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode);
                } else {
                    setEditMode(BBTLoginEditMode.BBTLoginEditMode_editPhoneNum);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int authCount = s.length();
                // Six or more characters enable the button and fewer disable it. Only the colors
                // and the enabled state change; the label set by showAuthCodeInput stays.
                if (authCount >= 6) {
                    updateLoginButtonStyle(true);
                } else {
                    updateLoginButtonStyle(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button first requests a code and, once the code field is showing,
                // submits the login. In init or editPhoneNum a click does nothing.
                if (editMode == BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode) {
                    requestAuthCode();
                } else if (editMode == BBTLoginEditMode.BBTLoginEditMode_canReSendAuthCode
                        || editMode == BBTLoginEditMode.BBTLoginEditMode_editAuthCode) {
                    submitLogin();
                }
            }
        });

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers two choices. The phone option opens a dialog that can dial a service
                // number, and the WeChat option sends an auth request through weixinApi.
                final LoginMenuDialog menuDialog = new LoginMenuDialog(BBTLoginActivity.this);
                menuDialog.setListener(new LoginMenuDialog.LoginMenuListener() {
                    @Override
                    public void onPhoneLogin() {
                        menuDialog.dismiss();

                        // 换手机号了
                        AlertDialog.Builder builder = new AlertDialog.Builder(BBTLoginActivity.this);
                        builder.setTitle("");
                        builder.setMessage("换手机了吗？快把新手机号告诉棒棒糖小管家，让他为你更新账号信息400-555-0100");
                        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialer with the number filled in. The user
                                // still has to place the call.
                                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4005550100"));
                                startActivity(i);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onWeixinLogin() {
                        menuDialog.dismiss();

                        weixinAuthRequest = new SendAuth.Req();
                        weixinAuthRequest.scope = WEIXIN_SCOPE;
                        weixinAuthRequest.state = WEIXIN_LOGIN_STATE;
                        weixinApi.sendReq(weixinAuthRequest);
                    }
                });
                menuDialog.show();
            }
        });

        eulaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.getAnnouncementUrl();
                VcRouter.routeUrl(url, BBTLoginActivity.this);
            }
        });

        authCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String authCodeText = authCodeEdit.getText().toString();
                // Submits on the Done action or an Enter key, but only when the code field is not
                // empty. It returns false after submitting and true for every other action, so
                // other actions are reported as consumed.
                if ((actionId == IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && !TextUtils.isEmpty(authCodeText)) {
                    submitLogin();
                    return false;
                }
                return true;
            }
        });

        phoneNumEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String phoneText = phoneNumEdit.getText().toString();
                // On Done or Enter with a full-length number, a code is requested only in
                // canSendAuthCode. Once a code has been sent the mode is editAuthCode or later, so
                // Enter here no longer sends a request.
                if ((actionId == IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && !TextUtils.isEmpty(phoneText) && phoneText.length() >= PHONE_NUMBER_LENGTH) {
                    if (editMode == BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode) {
                        requestAuthCode();
                    }
                    return false;
                }
                return true;
            }

        });

        // Must exist before startCountdown runs, since every tick is sent to it.
        timerHandler = new LoginHandler(new WeakReference<BBTLoginActivity>(this));
    }

    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    @Override
    public void requestAccountsPermission() {
        // The views and the handler that the countdown posts to are built in onCreate, so nothing
        // here depends on the grant.
    }


    /**
     * With no parent activity, the screen is started from the application context. Android allows
     * this only with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Activity parent) {
         if (parent != null) {
             Intent i = new Intent(parent, BBTLoginActivity.class);
             parent.startActivity(i);
         } else {
             Intent i = new Intent(AppContext.getInstance(), BBTLoginActivity.class);
             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             AppContext.getInstance().startActivity(i);
         }
    }

    // 只允许从特定的当前模式切换到新模式，切换后刷新相应的界面
    private void setEditMode(BBTLoginEditMode newMode) {
        // init is assigned directly only in initViews. A request for it here is ignored.
        if (newMode == BBTLoginEditMode.BBTLoginEditMode_init) {
            return;
        }

        // Each branch checks the current mode. A request from any other mode is ignored and leaves
        // the views untouched. For example, in editAuthCode a change in the phone field asks for
        // editPhoneNum and is rejected.
        if (newMode == BBTLoginEditMode.BBTLoginEditMode_editPhoneNum) {
            if (editMode == BBTLoginEditMode.BBTLoginEditMode_init
                    || editMode == BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode) {
                editMode = newMode;

                compactPhoneLayout();
                updateLoginButton(false);
            }
        } else if (newMode == BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode) {
            if (editMode == BBTLoginEditMode.BBTLoginEditMode_init
                    || editMode == BBTLoginEditMode.BBTLoginEditMode_editPhoneNum) {
                editMode = newMode;

                updateLoginButton(true);
            }
        } else if (newMode == BBTLoginEditMode.BBTLoginEditMode_editAuthCode) {
            // Accepting editAuthCode from canReSendAuthCode lets a successful resend show the code
            // input again before its new countdown.
            if (editMode == BBTLoginEditMode.BBTLoginEditMode_canReSendAuthCode
                    || editMode == BBTLoginEditMode.BBTLoginEditMode_canSendAuthCode) {
                editMode = newMode;

                showAuthCodeInput();
            }
        } else if (newMode == BBTLoginEditMode.BBTLoginEditMode_canReSendAuthCode) {
            // Accepting canReSendAuthCode from itself lets a repeated reset rebuild the resend
            // links.
            if (editMode == BBTLoginEditMode.BBTLoginEditMode_editAuthCode
                    || editMode == BBTLoginEditMode.BBTLoginEditMode_canReSendAuthCode) {
                editMode = newMode;

                showResendOptions();
            }
        }
    }

    @Subscribe
    public void onEvent(BBTEvent event) {
        // The message of a WXLogin event is the WeChat auth code. It is sent as the account, with
        // no password.
        if (event.getEventType() == BBTEvent.EventType.WXLogin) {
            String authCode = event.getMessage();

            login(BBTLoginRequestType.BBTLoginRequestType_weixin, authCode, null);
        }
    }

    private void submitLogin() {
        String phoneNumber = phoneNumEdit.getText().toString();
        String authCode = authCodeEdit.getText().toString();

        // Needed because the Enter key on the code field calls this without checking editMode or
        // the button state.
        if (phoneNumber.length() < PHONE_NUMBER_LENGTH) {
            Toast.makeText(this, getApplicationContext().getText(R.string.text_login_error_no_phonenum), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any non-empty code is sent. The six-character rule affects only the button styling.
        if (authCode.length() < 1) {
            Toast.makeText(this, getApplicationContext().getText(R.string.text_login_error_no_authcode), Toast.LENGTH_SHORT).show();
            return;
        }

        login(BBTLoginRequestType.BBTLoginRequestType_authcode, phoneNumber, authCode);
    }

    /**
     * Removes the logo from layoutMain and gives the input area a weight of 0.8. It also hides the
     * voice-code and WeChat options. It runs on every accepted entry into editPhoneNum.
     */
    private void compactPhoneLayout() {
        logoLayout.setVisibility(View.INVISIBLE);
        noticeTitleText.setText(R.string.text_login_textview_noticetitle1);
        layoutMain.removeView(logoLayout);

        LinearLayout.LayoutParams lm = (LinearLayout.LayoutParams) editTextLayout.getLayoutParams();
        lm.weight = 0.8f;
        editTextLayout.setLayoutParams(lm);

        cantReceiveText.setVisibility(View.INVISIBLE);
        weixinLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Unlike updateLoginButtonStyle, this also sets the label. It is used at the send-code stage.
     */
    private void updateLoginButton(boolean isEnable) {
        if (isEnable) {
            loginButton.setEnabled(true);
            loginButton.setText(R.string.text_login_button_dologin);
            loginButton.setTextColor(getResources().getColor(R.color.bbt_color_login_dologin_font));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bbt_login_button_dologin_bg));
        } else {
            loginButton.setEnabled(false);
            loginButton.setText(R.string.text_login_button_dologin_disable);
            loginButton.setTextColor(getResources().getColor(R.color.bbt_color_login_dologin_font_disable));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bbt_login_button_dologin_disable_bg));
        }
    }

    private void updateLoginButtonStyle(boolean isEnable) {
        if (isEnable) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(getResources().getColor(R.color.bbt_color_login_dologin_font));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bbt_login_button_dologin_bg));
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.bbt_color_login_dologin_font_disable));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bbt_login_button_dologin_disable_bg));
        }
    }

    /**
     * The keyboard toggle runs 500 ms later through a new Handler on the calling thread's looper.
     * The button stays disabled until six code characters are typed.
     */
    private void showAuthCodeInput() {
        authCodeLayout.setVisibility(View.VISIBLE);
        authCodeEdit.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 500);

        loginButton.setText(R.string.text_login_button_dologin_complete);
        loginButton.setEnabled(false);
        loginButton.setTextColor(getResources().getColor(R.color.bbt_color_login_dologin_font_disable));
        loginButton.setBackground(getResources().getDrawable(R.drawable.bbt_login_button_dologin_disable_bg));
    }

    /**
     * Called from LoginHandler on the main thread. The label is made non-clickable so the resend
     * link cannot be used during the countdown.
     */
    public void updateResendCountdown(int secounds) {
        resendText.setClickable(false);
        String textValue = String.format(resendFormat, secounds);
        resendText.setText(textValue);
    }

    private void showResendOptions() {
        resendText.setClickable(true);
        // An empty prefix colors the whole string. The tap is handled by the
        // DebouncedClickListener on the view, because the span's own onClick is empty.
        SpannableStringBuilder spannableStringBuilder = buildColoredLink(getResources().getString(R.string.text_login_textview_resend_colorpart), "");
        resendText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        resendText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // 重新发送
                resendText.setText(getString(R.string.text_login_text_authcode_send));
                requestAuthCode();
            }
        });

        cantReceiveText.setClickable(true);
        cantReceiveText.setVisibility(View.VISIBLE);
        // Here the resend text is the plain prefix and the hint is colored. With a 4-character
        // prefix and a 6-character hint, characters 4 to 10 get the color.
        SpannableStringBuilder spannableStringBuilder1 = buildColoredLink(getResources().getString(R.string.text_login_textview_resend_hint), getResources().getString(R.string.text_login_textview_resend));
        cantReceiveText.setText(spannableStringBuilder1, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns prefix + coloredText with one span covering only the colored part, from
     * prefix.length() to prefix.length() + coloredText.length().
     */
    private SpannableStringBuilder buildColoredLink(String coloredText, String prefix) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String sourceText = prefix + coloredText;
        spannableStringBuilder.append(sourceText);
        int spanStartIndex = prefix.length();

        // Serves only for drawing: onClick does nothing, the color is set from a color resource
        // and the underline is removed.
        ClickableSpan resendSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.bbt_color_main_enterprise));
                ds.setUnderlineText(false);      //去除超链接的下划线
            }
        };

        spannableStringBuilder.setSpan(resendSpan,spanStartIndex,spanStartIndex + coloredText.length(), 0);
        return spannableStringBuilder;
    }

    /**
     * The first tick runs at once and the rest follow every second on the Timer thread, which
     * alone reads and decrements the counter. With seconds = 60 it posts 60, 59, … 1, then 0 about
     * 60 seconds later, and the handler then stops the timer.
     */
    private void startCountdown(final int seconds) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            int counter = seconds;
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = counter;
                timerHandler.sendMessage(msg);
                counter--;
            }
        }, 0, 1000);
    }

    /**
     * Runs from LoginHandler when a tick reaches zero. Cancelling stops further ticks, and the
     * mode then moves to canReSendAuthCode to show the resend links.
     */
    public void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        setEditMode(BBTLoginEditMode.BBTLoginEditMode_canReSendAuthCode);
    }

    // 请求发送验证码
    private void requestAuthCode() {
        HashMap<String, String> params = new HashMap<>();
        final String mobile =  phoneNumEdit.getText().toString();
        // The raw text of the phone field is sent as "mobile", without trimming. The voice request
        // sends the same text.
        params.put("mobile", mobile);
        JSONObject requestData = new JSONObject(params);

        showLoading(false);

        HttpRequestManager.getInstance().postRequest(ApiUrls.getSendLoginAuthCodeUrl(), requestData, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRespond((BBTRespondData)response);
            }

            public void handleRespond(BBTRespondData requestData) {
                // 发送成功以后，会有倒计时，倒计时中不能重复请求验证码。倒计时以后，有个“重新获取”的链接，点击后才能重新获取验证码。
                if (requestData.errno.equals("0") == true) {
                    final SendAuthCodeData data = GsonHelper.fromJson(requestData.data, SendAuthCodeData.class);
                    setEditMode(BBTLoginEditMode.BBTLoginEditMode_editAuthCode);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // A positive server interval sets the countdown length; otherwise it
                            // falls back to 60. For example, an interval of 45 counts down from
                            // 45, while 0 or a negative value counts from 60.
                            if (data.interval.intValue() > 0) {
                                startCountdown(data.interval.intValue());
                            } else {
                                startCountdown(60);
                            }
                        }
                    }, 2000);
                }
                // Reached on both success and server-side failure, so the progress closes whenever
                // a response arrives.
                dismissProgress();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress. No message is shown and the mode
                // stays as it was.
                dismissProgress();
            }
        });
    }

    private void requestVoiceAuthCode() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mobile", phoneNumEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getSendLoginVoiceCodeUrl(), requestData, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRespond((BBTRespondData)response);
            }

            public void handleRespond(BBTRespondData requestData) {
                // This path requires non-null data, always counts down 60 seconds and shows no
                // loading indicator. Network errors are shown as a toast.
                if (requestData.errno.equals("0") == true && requestData.data != null) {
                    // 发送成功以后，会有倒计时，倒计时中不能重复请求验证码。倒计时以后，有个“重新获取”的链接，点击后才能重新获取验证码。

                    setEditMode(BBTLoginEditMode.BBTLoginEditMode_editAuthCode);
                    // As on the SMS path, the countdown starts two seconds after the switch to
                    // editAuthCode.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startCountdown(60);
                        }
                    }, 2000);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BBTLoginActivity.this, "语音验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 提交登录信息
    private void login(BBTLoginRequestType type, final String account, String value) {
        // Builds a flat string map holding loginType, account, deviceToken and, for code and
        // password logins, the MD5 of the secret. For WeChat, account carries the auth code and
        // value is null, so no password entry is added.
        HashMap<String, String> params = new HashMap<>();
        if (type == BBTLoginRequestType.BBTLoginRequestType_authcode) {
            params.put("loginType", "1");
            params.put("password", BBTUtil.md5(value));
        } else if (type == BBTLoginRequestType.BBTLoginRequestType_password) {
            params.put("loginType", "2");
            params.put("password", BBTUtil.md5(value));
        } else {
            params.put("loginType", "3");
        }

        params.put("account", account);
        // The device id is hashed with MD5 before it is sent, like the secret.
        params.put("deviceToken", BBTUtil.md5(DeviceInfo.getDeviceId()));
        JSONObject requestData = new JSONObject(params);

        showLoading(true);

        HttpRequestManager.getInstance().postRequest(ApiUrls.getLoginUrl(), requestData, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRespond((BBTRespondData)response);
            }

            public void handleRespond(BBTRespondData requestData) {
                Log.d("account = ", "="+ account);
                // Signing in needs errno "0" and a data body that parses. Otherwise only the
                // progress closes and the screen stays open.
                if (requestData.errno.equals("0") == true) {
                    LoginData data = GsonHelper.fromJson(requestData.data, LoginData.class);
                    if (data != null) {
                        // The token is URL-encoded once, and that same encoded value is stored in
                        // both SessionManager and SettingsStore.
                        String token = BBTUtil.urlEncode(data.accessToken);

                        SessionManager.getInstance().setAccessToken(token);
                        SettingsStore.getInstance().setUserId(data.userId);
                        SettingsStore.getInstance().setAccessToken(token);

                        // Push registration uses the user id and is skipped when it is null. The
                        // chat id and password are stored in either case.
                        if (data.userId != null) {
                            XGPushManager.registerPush(AppContext.getInstance(), data.userId);
                        }

                        SettingsStore.getInstance().setHuanxinId(data.huanxinId);
                        SettingsStore.getInstance().setHuanxinPwd(data.password);

                        {
                            // Subscribers to BBTEvent learn of the login before this screen
                            // finishes.
                            BBTEvent event = new BBTEvent();
                            event.setEventType(BBTEvent.EventType.login);
                            EventBus.getDefault().post(event);
                        }

                        {
                            // 关闭登录页，主界面未运行时再启动主界面
                            finish();
                            // finish() only schedules the close, so starting the main screen
                            // afterwards still works. The fade replaces the default transition.
                            if (isMainActivityRunning() == false) {
                                Intent i = new Intent(BBTLoginActivity.this, BBTMainActivity.class);
                                startActivity(i);

                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    }
                }
                dismissProgress();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
         // Back is intercepted only when login is forced. For example, with the last press at time
         // 0, a press at 10 000 ms shows the hint and records 10 000. A second press at 11 500 ms,
         // 1 500 ms later, opens the home screen. The screen is not finished in either case.
         if ((keyCoder == KeyEvent.KEYCODE_BACK) && SettingsStore.getInstance().isForcedLogin()) {
             long now = System.currentTimeMillis();
             if (now - lastBackPressTime > 2000) {
                 Toast.makeText(this, getApplicationContext().getText(R.string.text_back_again_exit), Toast.LENGTH_SHORT).show();
                 lastBackPressTime = System.currentTimeMillis();
             } else {
                 Intent i= new Intent(Intent.ACTION_MAIN);
                 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 i.addCategory(Intent.CATEGORY_HOME);
                 startActivity(i);
             }
             // Returning true consumes the key, so the default back handling does not run.
             return true;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resolves the main activity's component and checks whether it is the base activity of any of
     * the first 10 running tasks returned. It returns false if the component does not resolve or
     * no task matches.
     */
    private boolean isMainActivityRunning() {
        boolean isRunning = false;

        Intent intent = new Intent(this, BBTMainActivity.class);
        ComponentName cn = intent.resolveActivity(getPackageManager());
        if (cn != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.baseActivity.equals(cn)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

}
