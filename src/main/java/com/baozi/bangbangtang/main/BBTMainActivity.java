/*
 * Hosts the app's four-tab main screen. It builds the feed, mall, category and user fragments and
 * their tab buttons, and hands them to a MainTabController, which also receives the tab layouts'
 * clicks. Once the phone-state permission is granted, it starts analytics and runs a remote sync
 * whose app config can replace tab icons and choose the mall tab. It also initializes the chat SDK
 * in the main process and registers a chat message listener. Unread chat counts kept in
 * SettingsStore are added to server message counts to drive a badge bubble on the tab bar, while
 * EventBus events, intent extras, context menus, a release dialog, the camera and the photo picker
 * handle the rest of the navigation.
 */
package com.baozi.bangbangtang.main;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.chat.BBTCallCenterChatActivity;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTOutsideCallMessage;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.OutsideCallQueue;
import com.baozi.bangbangtang.common.ReleaseMenuDialog;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.homepage.BBTItemBoxGuideActivity;
import com.baozi.bangbangtang.homepage.BBTItemRecommendGuideActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseUnknowItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.MsgNum;
import com.baozi.bangbangtang.model.SyncData;
import com.baozi.bangbangtang.post.BBTPhotoCameraActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUpdateSyncManager;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.web.VcRouter;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;

/**
 * Acts as its own layout-change listener on the content layout so it can hide the tab bar while
 * the soft keyboard takes screen space.
 */
public class BBTMainActivity extends BaseActivity implements View.OnLayoutChangeListener {
    /**
     * Intent extra keys read by handleIntentExtras: selecttab picks a tab index, and the dialog
     * and post-menu flags are honoured only when that index is 0 and 2 respectively.
     */
    public static final String EXTRA_SELECT_TAB = "selecttab";
    public static final String EXTRA_SHOW_DIALOG = "show_dialog";
    public static final String EXTRA_SHOW_DIALOG_TITLE = "show_dialog_title";
    public static final String EXTRA_SHOW_POST_MENU = "show_post_menu";
    public static final String EXTRA_FOCUS = "focus";
    public static final String EXTRA_SCROLL_TOP = "scrolltop";
    /**
     * Request codes compared in onActivityResult; openCamera starts the camera with
     * REQUEST_CODE_CAMERA.
     */
    public static int REQUEST_CODE_PICK_IMAGE = 101;
    public static int REQUEST_CODE_CAMERA = 102;
    /**
     * Passed to MainTabController and must equal the four entries initViews puts into
     * tabFragments, tabButtons, selectedIcons and normalIcons.
     */
    private static final int TAB_COUNT = 4;
    public static int MAX_BADGE_COUNT = 8;
    private AssortmentFragment categoryTab;
    private UserCenterFragment userTab;
    private HomePageFragment mallTab;
    private NewHomePageFragment feedTab;
    private LinearLayout contentLayout;
    private LinearLayout tabBarLayout;

    /**
     * Tab click targets, each wired to tabController; feedTabLayout also serves as the anchor view
     * for every context menu this activity opens.
     */
    private RelativeLayout tabLayoutExtra, feedTabLayout, mallTabLayout, categoryTabLayout, userTabLayout;
    private TextView bubbleCountText;
    private RelativeLayout bubbleLayout;
    private ImageButton userTabButton;

    /**
     * Must be set before showContextMenu, because onCreateContextMenu reads it to decide which
     * menu group and items to build.
     */
    private ContextMenuType contextMenuType;
    /**
     * Text placed on the clipboard when the copy item is chosen; set by the mall tab's openUrl
     * callback just before the copy menu opens.
     */
    private String copiedText;
    /**
     * MediaStore row created by openCamera and given to the camera as its output target;
     * onActivityResult forwards it to the photo editor.
     */
    private Uri cameraImageUri;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * sends the user to the home screen.
     */
    private long lastBackPressTime;
    /**
     * Parallel lists indexed by tab position 0 feed, 1 mall, 2 category, 3 user. loadTabIcon
     * replaces icon entries by that index and then asks the controller to redraw, so the order of
     * adds in initViews must stay the same across all four lists.
     */
    private ArrayList<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
    private ArrayList<ImageButton> tabButtons = new ArrayList<ImageButton>();
    private ArrayList<Drawable> selectedIcons = new ArrayList<Drawable>();
    private ArrayList<Drawable> normalIcons = new ArrayList<Drawable>();
    private MainTabController tabController = null;
    /**
     * Last counts returned by the message-count request; null until the first successful response
     * and reset to null on logout, and refreshBubble does nothing while it is null.
     */
    private MsgNum msgNum;
    /**
     * True when a new message-count request may be sent; fetchMsgNum clears it while a request is
     * in flight and sets it back on either a response or an error.
     */
    private boolean msgRequestPending = true;

    /**
     * Each type maps to a menu group in onCreateContextMenu: Pay to group 0, Post to group 1, and
     * Copy falls through to group 2.
     */
    private enum ContextMenuType {
        ContextMenu_Post, ContextMenu_Copy, ContextMenu_Pay;
    }

    private SMultiWindow multiWindow = null;
    /**
     * Latest sync result; findTabIndexes compares loaded icon URLs against its app config to find
     * which tab slot an image belongs to.
     */
    private SyncData syncData;

    /**
     * Compares the new and old bottom edges of the content layout. A shrink larger than
     * keyboardThreshold is treated as the keyboard opening and a growth of that size as it
     * closing. For example, with a 1920 px screen the threshold is 640, so a bottom going from
     * 1800 to 1000 (a drop of 800) hides the tab bar. Zero bottoms are skipped so the first layout
     * pass, where oldBottom is 0, changes nothing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 键盘弹出
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            tabBarLayout.setVisibility(View.GONE);

        }
        // 键盘收起
        else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            tabBarLayout.setVisibility(View.VISIBLE);
        }
        // On every layout change, asks the content layout for a fresh layout pass and a redraw 500
        // ms later, after the tab bar's visibility change has taken effect.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.requestLayout();
                contentLayout.invalidate();
            }
        }, 500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEvent can be delivered from here on.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);
        contentLayout = (LinearLayout) findViewById(R.id.bbt_main);
        tabBarLayout = (LinearLayout) findViewById(R.id.bbt_main_tab_layout);
        // The keyboard threshold is one third of the display height, e.g. 2400 px gives 800 px;
        // screenHeight and keyboardThreshold are both set here and read by onLayoutChange.
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        this.keyboardThreshold = this.screenHeight / 3;
        initViews();

        // In this class the third-party setup runs only from requestPhoneStatePermission. Without that
        // grant there is no sync, no chat setup and no message listener registration.
        com.baozi.bangbangtang.common.MainPermissions.requestPhoneStatePermission(BBTMainActivity.this);
    }

    /**
     * Created when the activity object is constructed on the main thread, so work posted through
     * it, as refreshMessageBadge does for the chat listener, runs on the UI thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Reads the chat unread count stored in SettingsStore, passes it to the user tab's call-center
     * count and then lets refreshBubble recompute the tab-bar badge; the work is posted so any
     * thread may call this.
     */
    public void refreshMessageBadge() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int huanxinUnReadCount = SettingsStore.getInstance().getHuanxinUnreadMsgNum();
                if (userTab != null) {
                    userTab.setCallCenterMessageCount(huanxinUnReadCount);
                }
                refreshBubble();
            }
        });
    }

    private int screenHeight = 0;
    private int keyboardThreshold = 0;

    @Override
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void requestPhoneStatePermission() {

        super.requestPhoneStatePermission();
        initThirdPartySdks();
    }

    /**
     * Runs the install-state notices again each time the activity returns from being stopped, so
     * the afterStart notice can appear on every return while the afterInstall notice stays
     * one-time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        handleInstallState();
    }

    /**
     * Reads the analytics app key from the manifest meta-data and starts analytics with the device
     * channel. If the package lookup fails, only that start is skipped; encryption, debug mode,
     * sync, chat setup and listener registration still run.
     */
    private void initThirdPartySdks() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("UMENG_APPKEY");
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AppContext.getInstance(), msg,
                    com.baozi.bangbangtang.util.DeviceInfo.getChannel()));

            Log.e("getChannel()", com.baozi.bangbangtang.util.DeviceInfo.getChannel());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(com.baozi.bangbangtang.util.DeviceInfo.isDebugEnabled());
        // The device-info JSON built here is only written to the log.
        String result = buildDeviceInfo(this.getApplicationContext());

        Log.d("deviceId", result);

        // Covers the first pass through the install-state notices; onRestart handles later
        // returns.
        handleInstallState();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Sync callbacks: onSyncData may swap in remote tab icons and select the mall tab, and
        // onSyncFinished loads local settings and checks for an app update when the sync
        // succeeded.
        BBTUpdateSyncManager.getInstance().requestSync(new BBTUpdateSyncManager.SyncListener() {
            @Override
            public void onSyncData(SyncData data) {
                // Stored before any icon loads start, because each load's completion looks up its
                // URL in syncData through findTabIndexes.
                syncData = data;
                if (syncData != null && syncData.appConfig != null) {


                    loadTabIcon(syncData.appConfig.feedTabNormalIcon);
                    loadTabIcon(syncData.appConfig.feedTabSelectIcon);
                    loadTabIcon(syncData.appConfig.mallTabNormalIcon);
                    loadTabIcon(syncData.appConfig.mallTabSelectIcon);
                    loadTabIcon(syncData.appConfig.categoryTabNormalIcon);
                    loadTabIcon(syncData.appConfig.categoryTabSelectIcon);
                    loadTabIcon(syncData.appConfig.userTabNormalIcon);
                    loadTabIcon(syncData.appConfig.userTabSelectIcon);

                    // Only the value mallhomevc changes the selection, to tab index 1 (mall); any
                    // other or empty value keeps the current tab. initViews applies the same rule
                    // to the locally stored focus tab.
                    if (!TextUtils.isEmpty(syncData.appConfig.focusTab))


                    {
                        if (syncData.appConfig.focusTab.equals("mallhomevc")) {
                            tabController.selectTab(1);

                        }

                    }
                }
            }

            @Override
            public void onSyncFinished(boolean success) {
                if (success) {
                    BBTUpdateSyncManager.getInstance().loadLocalSettings();
                    // called on the unzip thread: the dialog is built on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BBTUpdateSyncManager.checkUpdate(BBTMainActivity.this, false);
                        }
                    });
                }
            }
        });
        int pid = android.os.Process.myPid();
        // The process name for this pid is compared with the package name so that chat
        // initialization is skipped in secondary processes of the app.
        String processAppName = AppContext.getInstance().getProcessName(pid);
        // 仅在主进程中初始化环信SDK
        if (processAppName != null && processAppName.equalsIgnoreCase(getPackageName())) {

            // The same options object configures both the chat client and the EaseUI layer, and
            // EMClient is initialized before EaseUI.
            EMOptions options = new EMOptions();
            options.setAppKey("YOUR_EASEMOB_APP_KEY");
            options.setHuaweiPushAppId("YOUR_HUAWEI_PUSH_APP_ID");
            EMClient.getInstance().init(this, options);
            EMClient.getInstance().setDebugMode(com.baozi.bangbangtang.util.DeviceInfo.isDebugEnabled());
            //初始化UI
            EaseUI.getInstance().init(this, options);

        }
        // A stored resume URL is cleared before routing, so it is acted on once even if this setup
        // runs again later.
        String url = SettingsStore.getInstance().getResumeUri();
        if (url != null && url.length() > 0) {
            SettingsStore.getInstance().setResumeUri(null);
            VcRouter.routeUrl(url, BBTMainActivity.this);
        }
        // The message listener is added only when a chat manager is available; onDestroy removes
        // the same listener instance.
        if (EMClient.getInstance() != null && EMClient.getInstance().chatManager() != null) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        }
    }

    /**
     * Returns every (tab index, state) pair whose configured icon URL equals iconUrl, with first
     * in 0..3 and second 1 for selected or 0 for normal. One URL can match several slots: if
     * mallTabNormalIcon and mallTabSelectIcon are the same URL, the result is (1,0) and (1,1). A
     * null URL or missing sync config gives an empty list.
     */
    private List<Pair<Integer, Integer>> findTabIndexes(String iconUrl) {
        List<Pair<Integer, Integer>> indexes = new ArrayList<Pair<Integer, Integer>>();
        if (iconUrl != null) {
            if (syncData != null && syncData.appConfig != null) {
                if (syncData.appConfig.feedTabNormalIcon != null && syncData.appConfig.feedTabNormalIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(0, 0));
                }
                if (syncData.appConfig.feedTabSelectIcon != null && syncData.appConfig.feedTabSelectIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(0, 1));
                }
                if (syncData.appConfig.mallTabNormalIcon != null && syncData.appConfig.mallTabNormalIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(1, 0));
                }
                if (syncData.appConfig.mallTabSelectIcon != null && syncData.appConfig.mallTabSelectIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(1, 1));
                }
                if (syncData.appConfig.categoryTabNormalIcon != null && syncData.appConfig.categoryTabNormalIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(2, 0));
                }
                if (syncData.appConfig.categoryTabSelectIcon != null && syncData.appConfig.categoryTabSelectIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(2, 1));
                }
                if (syncData.appConfig.userTabNormalIcon != null && syncData.appConfig.userTabNormalIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(3, 0));
                }
                if (syncData.appConfig.userTabSelectIcon != null && syncData.appConfig.userTabSelectIcon.equals(iconUrl)) {
                    indexes.add(new Pair<Integer, Integer>(3, 1));
                }
            }
        }
        return indexes;
    }

    /**
     * Loads an icon URL asynchronously. A null URL is skipped, and a failed or cancelled load
     * keeps the bundled drawable that initViews placed in that slot.
     */
    private void loadTabIcon(String iconUrl) {
        if (iconUrl != null) {
            ImageHelper.loadImage(iconUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Zero-sized or missing bitmaps are ignored so a broken download never
                    // replaces a working icon.
                    if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                        List<Pair<Integer, Integer>> indexes = findTabIndexes(imageUri);
                        for (Pair<Integer, Integer> index : indexes) {
                            if (index != null && selectedIcons != null && normalIcons != null) {
                                // The index must be valid for both icon lists before either one is
                                // written.
                                if (index.first >= 0 && index.first < selectedIcons.size() && index.first < normalIcons.size()) {
                                    // A second value of 1 replaces the selected-state icon; every
                                    // other value replaces the normal-state icon.
                                    if (index.second == 1) {
                                        selectedIcons.set(index.first, new BitmapDrawable(loadedImage));
                                    } else {
                                        normalIcons.set(index.first, new BitmapDrawable(loadedImage));
                                    }
                                    // Redraws the tab buttons after each replacement so a new icon
                                    // shows even on the currently selected tab.
                                    tabController.refreshTabBackgrounds();
                                }
                            }
                        }

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * The order of adds fixes the tab indexes used everywhere else: 0 feed, 1 mall, 2 category, 3
     * user. This order must match the button and icon order below and the pairs built by
     * findTabIndexes.
     */
    private void initViews() {
        categoryTab = new AssortmentFragment();
        userTab = new UserCenterFragment();

        mallTab = new HomePageFragment();
        feedTab = new NewHomePageFragment();

        // A suggestion from the mall tab opens the release dialog, and a URL from it is stored in
        // copiedText and offered through the copy context menu.
        mallTab.setNavigationListener(new HomePageFragment.HomeNavigationListener() {
            @Override
            public void openSuggestion(String suggestion) {
                showPopupDialog(suggestion);
            }

            @Override
            public void openUrl(String url) {
                copiedText = url;
                contextMenuType = ContextMenuType.ContextMenu_Copy;
                showContextMenu(feedTabLayout);
            }
        });

        tabFragments.add(feedTab);
        tabFragments.add(mallTab);
        tabFragments.add(categoryTab);
        tabFragments.add(userTab);


        // The focus tab stored from an earlier sync is read here but applied only after
        // tabController exists.
        String tab = BBTUpdateSyncManager.getInstance().getFocusTab();

        ImageButton btn1 = (ImageButton) findViewById(R.id.bbt_tabbtn_main_1);
        tabButtons.add(btn1);
        selectedIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_feed_selected));
        normalIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_feed_normal));


        ImageButton btn2 = (ImageButton) findViewById(R.id.bbt_tabbtn_main_2);
        tabButtons.add(btn2);
        selectedIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_mall_selected));
        normalIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_mall_normal));


        ImageButton btn3 = (ImageButton) findViewById(R.id.bbt_tabbtn_main_3);
        tabButtons.add(btn3);
        selectedIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_category_selected));
        normalIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_category_normal));
        userTabButton = (ImageButton) findViewById(R.id.bbt_tabbtn_main_4);
        tabButtons.add(userTabButton);
        selectedIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_user_selected));
        normalIcons.add(getResources().getDrawable(R.drawable.ic_tabbar_user_normal));
        // Badge views that refreshBubble shows with the combined unread count or hides when the
        // total is zero.
        bubbleCountText = (TextView) findViewById(R.id.bbt_tabbtn_qipao);
        bubbleLayout = (RelativeLayout) findViewById(R.id.bbt_tabbtn_qipao_layout);
        // Built only after all four lists are filled; the same controller object is then set as
        // the click listener of every tab layout.
        tabController = new MainTabController(this, R.id.bbt_main_tabcontent, TAB_COUNT, tabFragments, tabButtons, selectedIcons, normalIcons);

        feedTabLayout = (RelativeLayout) findViewById(R.id.bbt_tab_main_1);
        feedTabLayout.setOnClickListener(tabController);

        mallTabLayout = (RelativeLayout) findViewById(R.id.bbt_tab_main_2);
        mallTabLayout.setOnClickListener(tabController);

        categoryTabLayout = (RelativeLayout) findViewById(R.id.bbt_tab_main_3);
        categoryTabLayout.setOnClickListener(tabController);

        userTabLayout = (RelativeLayout) findViewById(R.id.bbt_tab_main_4);
        userTabLayout.setOnClickListener(tabController);

        if (!TextUtils.isEmpty(tab) && tab.equals("mallhomevc")) {
            tabController.selectTab(1);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press, or a press more than 2000 ms after the last toast, shows the toast and
            // records the time. For example, presses at t and t+1500 go home, while presses at t
            // and t+2500 show the toast twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(BBTMainActivity.this, getApplicationContext().getText(R.string.text_back_again_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Goes to the launcher with a HOME intent instead of finishing, so this activity
                // stays in its task; the back event is consumed in both branches.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Handles app-wide EventBus events: mallHome switches tabs, payment results close the progress
     * indicator, getMsgNum refreshes server counts, and logout clears them.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.mallHome) {
            // Simulates a click on the mall tab layout so the controller performs the same
            // selection it would for a user tap.
            mallTabLayout.callOnClick();
        } else if (event.getEventType() == BBTEvent.EventType.WXPaySucceed) {
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.WXPayFailed || event.getEventType() == BBTEvent.EventType.WXPayCanceled) {
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.getMsgNum) {
            fetchMsgNum();
        } else if (event.getEventType() == BBTEvent.EventType.logout) {
            // Clearing msgNum makes refreshBubble a no-op until new counts arrive, so the bubble
            // is hidden directly here.
            msgNum = null;
            bubbleLayout.setVisibility(View.GONE);
            refreshMessageBadge();
        }
    }

    /**
     * The group id records the menu type for onContextItemSelected: 0 for payment, 1 for posting,
     * 2 for copy; item ids choose within a group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuType == ContextMenuType.ContextMenu_Pay) {
            menu.add(0, 0, 0, getResources().getString(R.string.text_pay_wechat));
            menu.add(0, 1, 0, getResources().getString(R.string.text_pay_alipay));
        } else if (contextMenuType == ContextMenuType.ContextMenu_Post) {
            menu.add(1, 0, 0, getResources().getString(R.string.text_post_gallery));
            menu.add(1, 1, 0, getResources().getString(R.string.text_post_camera));
        } else {
            menu.add(2, 0, 0, getResources().getString(R.string.text_comment_copy));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void showContextMenu(View v) {
        // 临时注册上下文菜单并立即打开
        registerForContextMenu(v);
        openContextMenu(v);
        // Unregistering right after opening keeps a later long press on the anchor view from
        // opening this menu again.
        unregisterForContextMenu(v);
    }

    /**
     * Shows the release menu with the given message. Close only dismisses it, while each other
     * action first blurs the current screen and, once the blur completes, starts its screen with
     * the popup animation and then dismisses the dialog. Release opens the recommend guide with
     * activity_type recommend, user opens the unknown-item release screen, and album opens the
     * item box guide with activity_type itembox.
     */
    private void showPopupDialog(String discripition) {
        final ReleaseMenuDialog dialog = new ReleaseMenuDialog(this);
        dialog.setMessage(discripition);
        dialog.setListener(new ReleaseMenuDialog.ReleaseMenuListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }

            @Override
            public void onRelease() {

                BlurBehind.getInstance().execute(BBTMainActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTMainActivity.this, BBTItemRecommendGuideActivity.class);
                        intent.putExtra("activity_type", "recommend");
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onUser() {

                BlurBehind.getInstance().execute(BBTMainActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTMainActivity.this, BBTReleaseUnknowItemActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);

                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onAlbum() {

                BlurBehind.getInstance().execute(BBTMainActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTMainActivity.this, BBTItemBoxGuideActivity.class);
                        intent.putExtra("activity_type", "itembox");
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);


                        dialog.dismiss();

                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * In group 1, item 0 asks for storage permission, which leads to requestStoragePermission and the
     * photo selector. Item 1 asks for camera permission, which leads to requestCameraPermission and
     * openCamera. Every group other than 0 and 1 copies copiedText.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 0) {
            if (item.getItemId() == 0) {
            }
        } else if (item.getGroupId() == 1) {
            if (item.getItemId() == 0) {
                com.baozi.bangbangtang.common.MainPermissions.requestStoragePermission(this);
            } else {
                com.baozi.bangbangtang.common.MainPermissions.requestCameraPermission(this);
            }
        } else {
            // Copies copiedText as plain text under the label simple text and confirms with a
            // toast.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", copiedText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reached after the camera permission is granted, via the post menu's camera item; it then
     * opens the camera.
     */
    @Override
    @NeedsPermission(Manifest.permission.CAMERA)
    public void requestCameraPermission() {
        super.requestCameraPermission();
        openCamera();
    }

    /**
     * Reached after both storage permissions are granted, via the post menu's gallery item; it
     * then opens the photo selector.
     */
    @Override
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void requestStoragePermission() {
        super.requestStoragePermission();
        openPhotoSelector();
    }

    private void openPhotoSelector() {
        BBTPhotoSelectorActivity.start(BBTMainActivity.this, 1100);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // An empty JPEG entry is created in external MediaStore first so the camera writes the
        // photo to that URI, which is kept in cameraImageUri for the result.
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }


    /**
     * Only RESULT_OK results are handled. A picked image and a camera photo both go to
     * BBTPhotoCameraActivity under the imageuri extra with request code 10.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
                // The picker path passes a String file path, while the camera path below passes a
                // Uri under the same extra key.
                String filePath = data.getStringExtra("single_choice_image");   //获取选中图片的路径
                Intent intentPost = new Intent(BBTMainActivity.this, BBTPhotoCameraActivity.class);
                intentPost.putExtra("imageuri", filePath);
                startActivityForResult(intentPost, 10);
            } else if (requestCode == REQUEST_CODE_CAMERA && cameraImageUri != null) {
                Intent intentPost = new Intent(BBTMainActivity.this, BBTPhotoCameraActivity.class);
                intentPost.putExtra("imageuri", cameraImageUri);
                startActivityForResult(intentPost, 10);
            }
        }
    }

    /**
     * Undoes the EventBus registration from onCreate and the chat listener added during SDK setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * setIntent makes later getIntent calls return the new intent. In this class, extras are acted
     * on only for intents delivered here, not for the one that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        BBTVideoUtil.getInstance().stopRecordTimer();
        BBTVideoUtil.getInstance().startRecordTimer();
        if (XGPushManager.onActivityStarted(this) != null) {
        }
        contentLayout.addOnLayoutChangeListener(this);
        // Takes at most one queued outside-call message on each resume and passes it to the
        // queue's validity check.
        BBTOutsideCallMessage message = OutsideCallQueue.getInstance().poll();
        OutsideCallQueue.getInstance().isInvalidCall(message);
        // Refreshes the badge on resume so chat messages counted while the activity was paused
        // show up.
        refreshMessageBadge();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the XGPushManager.onActivityStarted call in onResume.
        XGPushManager.onActivityStoped(this);
    }

    /**
     * Does nothing when the bundle is null. Otherwise it selects the tab in selecttab, defaulting
     * to 0. For example, selecttab 2 with show_post_menu true selects the category tab and opens
     * the gallery/camera menu. Selecttab 0 with show_dialog true opens the release dialog with
     * show_dialog_title as its message, or an empty message if the title is missing.
     */
    private void handleIntentExtras(Intent intent) {
        if (tabFragments != null && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int selecttab = bundle.getInt(BBTMainActivity.EXTRA_SELECT_TAB, 0);
                if (tabController != null) {
                    tabController.selectTab(selecttab);
                }
                if (selecttab == 0) {
                    boolean showDialog = bundle.getBoolean(BBTMainActivity.EXTRA_SHOW_DIALOG, false);
                    String dialogTitle = bundle.getString(BBTMainActivity.EXTRA_SHOW_DIALOG_TITLE, "");
                    if (showDialog) {
                        showPopupDialog(dialogTitle);
                    }
                } else if (selecttab == 2) {
                    boolean showPostMenu = bundle.getBoolean(BBTMainActivity.EXTRA_SHOW_POST_MENU, false);
                    if (showPostMenu) {
                        contextMenuType = ContextMenuType.ContextMenu_Post;
                        showContextMenu(feedTabLayout);
                    }
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Requests server message counts. Each boundary id is the stored last-seen id, or 0 when none
     * is stored, so a user with no stored like id sends likeMsgBoundaryId 0.
     */
    private void fetchMsgNum() {
        // A call made while a request is in flight is dropped, not queued, so at most one count
        // request runs at a time.
        if (msgRequestPending) {
            msgRequestPending = false;
            String lastLikeMsgId = SettingsStore.getInstance().getLastLikeMsgId();
            String lastCommentMsgId = SettingsStore.getInstance().getLastCommentMsgId();
            String lastNoticeMsgId = SettingsStore.getInstance().getLastNoticeMsgId();
            String followMsgId = SettingsStore.getInstance().getFollowMsgId();
            Map<String, Object> requestParameters = new HashMap<String, Object>();
            if (lastLikeMsgId == null) {
                requestParameters.put("likeMsgBoundaryId", 0);
            } else {
                requestParameters.put("likeMsgBoundaryId", lastLikeMsgId);
            }
            if (lastCommentMsgId == null) {
                requestParameters.put("commentMsgBoundaryId", 0);
            } else {
                requestParameters.put("commentMsgBoundaryId", lastCommentMsgId);
            }
            if (lastNoticeMsgId == null) {
                requestParameters.put("noticeMsgBoundaryId", 0);
            } else {
                requestParameters.put("noticeMsgBoundaryId", lastNoticeMsgId);
            }
            if (followMsgId == null) {
                requestParameters.put("followMsgBoundaryId", 0);
            } else {
                requestParameters.put("followMsgBoundaryId", followMsgId);
            }

            // The response listener casts to BBTRespondData, the type HttpRequestManager delivers
            // here.
            HttpRequestManager.getInstance().postRequest(ApiUrls.getMsgNumUrl(),
                    new JSONObject(requestParameters), new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            BBTRespondData respondData = (BBTRespondData) response;
                            if (respondData.data != null) {
                                msgNum = GsonHelper.fromJson(respondData.data, MsgNum.class);
                                refreshBubble();
                            }
                            // Reset after every response, even one without data, so the next
                            // getMsgNum event can send a new request; an empty data field keeps
                            // the previous counts.
                            msgRequestPending = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            msgRequestPending = true;
                        }
                    });
        }
    }

    /**
     * Recomputes the tab-bar bubble, but only once server counts exist; before that, chat unread
     * messages alone never show it.
     */
    private void refreshBubble() {
        if (msgNum != null) {
            // Server counts alone feed the user tab's message point. For example, comments 2,
            // notices 1, likes 0 and follows 3 give 6.
            int msgTotalCount = msgNum.commentMsgNum + msgNum.noticeMsgNum + msgNum.likeMsgNum + msgNum.followMsgNum;
            if (userTab != null) {
                userTab.setMessagePointVisibility(msgTotalCount);
            }
            // The chat unread count is added only for the bubble: with 6 server messages and 4
            // unread chat messages the bubble shows 10, and it is hidden only when the sum is 0.
            msgTotalCount = msgTotalCount + SettingsStore.getInstance().getHuanxinUnreadMsgNum();
            if (msgTotalCount != 0) {
                bubbleLayout.setVisibility(View.VISIBLE);
                bubbleCountText.setText(String.valueOf(msgTotalCount));
            } else {
                bubbleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On API 23 and above the check goes through Context.checkSelfPermission; on older releases it
     * asks PackageManager about this app's own package.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            // >= Android 6.0
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a JSON string with keys mac and device_id. Any exception from the system services or
     * JSON building is printed, and the method returns null.
     */
    public static String buildDeviceInfo(Context context) {
        try {
            JSONObject jsonObj = new JSONObject();
            TelephonyManager telmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mDeviceIMEI = null;
            // The IMEI is read only when READ_PHONE_STATE is granted; otherwise mDeviceIMEI stays
            // null and device_id falls back to the MAC address.
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                mDeviceIMEI = telmgr.getDeviceId();
            }
            WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMng.getConnectionInfo();
            String mac_address = info.getMacAddress();
            jsonObj.put("mac", mac_address);
            // 优先使用IMEI，其次MAC地址，最后ANDROID_ID
            String deviceIdValue = TextUtils.isEmpty(mDeviceIMEI) ? mac_address : mDeviceIMEI;
            jsonObj.put("device_id", TextUtils.isEmpty(deviceIdValue) ?
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceIdValue);
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the afterInstall notice only while its marker is unset, then shows the afterStart
     * notice on every call using the stored afterStart value.
     */
    public void handleInstallState() {
        if (SettingsStore.getInstance().loadString(this, "afterInstall") == null) {
            showPopNotice(this, "afterInstall", null);
            // A single space is stored as the marker so later loads return a non-null value and
            // the install notice is not shown again.
            SettingsStore.getInstance().saveString(this, "afterInstall", " ");
        }

        showPopNotice(this, "afterStart", SettingsStore.getInstance().loadString(this, "afterStart"));

    }

    /**
     * Keeps the chat unread count in SettingsStore and refreshes the badge after every received or
     * read batch. While the call-center chat screen is open (current is non-null), incoming
     * messages neither raise the count nor notify.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //消息监听、会话列表更新
            //收到消息
            if (BBTCallCenterChatActivity.current == null) {
                // Adds the whole batch to the stored count, e.g. 3 unread plus 2 received gives 5,
                // and then notifies once for each message.
                int count = SettingsStore.getInstance().getHuanxinUnreadMsgNum() + messages.size();
                SettingsStore.getInstance().setHuanxinUnreadMsgNum(count);


                for (EMMessage message : messages) {
                    EaseUI.getInstance().getNotifier().onNewMsg(message);

                }
            }

            // Refreshes the badge even when the count did not change, and posts the update to the
            // UI thread through mainHandler.
            refreshMessageBadge();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //透传消息
            if (BBTCallCenterChatActivity.current == null) {
                int count = SettingsStore.getInstance().getHuanxinUnreadMsgNum() + messages.size();
                SettingsStore.getInstance().setHuanxinUnreadMsgNum(count);


                for (EMMessage message : messages) {
                    if (((EMCmdMessageBody) message.getBody()).action().equals("")) {

                    }
                    EaseUI.getInstance().getNotifier().onNewMsg(message);

                }
            }

            refreshMessageBadge();
        }

        // Subtracts the read batch from the stored count with a floor of zero, so it never goes
        // negative.
        @Override
        public void onMessageRead(List<EMMessage> messages) {
            int count = SettingsStore.getInstance().getHuanxinUnreadMsgNum();

            // For example, 5 unread with 2 read leaves 3, while 2 unread with 2 or 3 read gives 0.
            if (messages.size() < count) {
                count = count - messages.size();
            } else {
                count = 0;
            }

            SettingsStore.getInstance().setHuanxinUnreadMsgNum(count);

            //消息已读回执
            refreshMessageBadge();
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            //消息送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };
}
