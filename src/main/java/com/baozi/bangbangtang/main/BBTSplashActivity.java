/*
 * Runs the launch screen. onCreate first registers an uninstall callback URL and starts its
 * service, then a permission check leads through requestPhoneStatePermission into initSplash.
 * initSplash starts services and analytics, measures the logo area and the status bar, and
 * triggers the first update sync, whose data callback may swap in a splash picture. It also
 * records any URL-scheme launch URI, then after TOTAL_TIME opens login or the main activity.
 * Splash picture taps and the scheme URI both become BBTOutsideCallMessage entries in
 * OutsideCallQueue. The handler field is shared with onDestroy, which drops the pending
 * navigation.
 */
package com.baozi.bangbangtang.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.qupai.AppConfig;
import com.baozi.bangbangtang.qupai.QupaiAuthHelper;
import com.baozi.bangbangtang.common.BBTOutsideCallMessage;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.OutsideCallQueue;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.model.SyncData;
import com.baozi.bangbangtang.model.UpdateSyncData;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUninstallManager;
import com.baozi.bangbangtang.util.BBTUninstallService;
import com.baozi.bangbangtang.util.BBTUpdateSyncManager;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BBTSplashActivity extends BaseActivity {

    /**
     * Non-null only for a URL-scheme launch; it is offered to the queue only on the path that
     * opens the main activity.
     */
    private BBTOutsideCallMessage outsideCallMessage;
    private ImageView splashImageView;
    private ImageView logoImageView;
    private TextView rightTextView;
    /**
     * Pixel height read by reflection in initSplash; it stays 0 if that lookup throws, which makes
     * the logo check in loadSplashPic see more free space.
     */
    private int statusBarHeight;
    /**
     * Time in ms between initSplash and leaving the splash screen.
     */
    private static final int TOTAL_TIME = 2000;  //2秒

    private View logoLayout;
    /**
     * Vertical space the logo area claims at the bottom of the screen: its layout-param height
     * plus its bottom margin.
     */
    private int logoLayoutBottom;
    private Point screenSize;  //获取手机屏幕分辨率
    /**
     * Created only in initSplash, so it is still null if onDestroy runs before the permission path
     * reached initSplash; hence the null check there.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userId = SettingsStore.getInstance().getUserId();
        String deviceId = DeviceInfo.getDeviceId();
        String uninstallURL = ApiUrls.getUninstallUrl();
        // With user id 42 and device id abc the URL becomes base?userId=42&openudid=abc. With only
        // the device id it becomes base?openudid=abc, and with neither it stays the bare base URL.
        if (userId != null && userId.length() > 0) {
            uninstallURL = uninstallURL +
                    "?userId=" + userId;
        }
        if (deviceId != null && deviceId.length() > 0) {
            if (userId == null || userId.length() == 0) {
                uninstallURL = uninstallURL + "?";
            } else {
                uninstallURL = uninstallURL + "&";
            }
            uninstallURL = uninstallURL + "openudid=" + deviceId;
        }
        // The manager gets the app's data directory path, the API level and the callback URL built
        // above, and the service is started right after.
        BBTUninstallManager.getInstance().uninstall("/data/data/" + getPackageName(), Build.VERSION.SDK_INT, uninstallURL);
        startService(new Intent(this, BBTUninstallService.class));
        // SplashPermissions calls requestPhoneStatePermission once the permission is held,
        // so all view setup in initSplash happens only through this call.
        SplashPermissions.checkPhoneStatePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing every pending callback cancels the TOTAL_TIME navigation, so a destroyed
            // splash never starts login or the main screen.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    @NeedsPermission("android.permission.READ_PHONE_STATE")
    public void requestPhoneStatePermission() {
        // The base class handling runs first, then the splash UI is built; this is the path that
        // calls initSplash.
        super.requestPhoneStatePermission();
        initSplash();
    }

    public void initSplash() {
        //init the controller
        AppContext.getInstance().initServices();
        //init view
        setContentView(R.layout.activity_bbtsplash);

        //umeng analytics
        try {
            // The analytics key comes from manifest meta-data. If the package lookup throws, the
            // analytics start is skipped, but encryption and debug mode below are still set.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String umengAppKey = info.metaData.getString("UMENG_APPKEY");
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AppContext.getInstance(), umengAppKey, DeviceInfo.getChannel()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(DeviceInfo.isDebugEnabled());

        rightTextView = (TextView) findViewById(R.id.right_text_view);

        splashImageView = (ImageView) findViewById(R.id.splash_imageview);
        splashImageView.setScaleType(ImageView.ScaleType.FIT_START);
        logoLayout = findViewById(R.id.logo_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
        // With a 120 px high logo area and a 40 px bottom margin, this gives 160; loadSplashPic
        // compares the free space under the picture against it.
        logoLayoutBottom = layoutParams.height + layoutParams.bottomMargin;
        screenSize = BBTUtil.getScreenSize();

        try {
            // This looks up the framework's status_bar_height dimen id through reflection and
            // converts it to pixels. Any failure is printed and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoImageView = (ImageView) findViewById(R.id.logo_image_view);
        logoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.bonbon_splash_logo));

        //尚未请求过时发起同步
        if (BBTUpdateSyncManager.getInstance().getRequestCount() == 0) {
            // onSyncData redraws the splash picture as soon as sync data arrives, and a successful
            // finish then loads the local settings.
            BBTUpdateSyncManager.getInstance().requestSync(new BBTUpdateSyncManager.SyncListener() {
                @Override
                public void onSyncData(SyncData data) {
                    refreshSplashImage();
                }

                @Override
                public void onSyncFinished(boolean success) {
                    if (success) {
                        BBTUpdateSyncManager.getInstance().loadLocalSettings();
                    }
                }
            });
        }

        QupaiAuthHelper.getInstance().logAccess(AppContext.getInstance(), "YOUR_QUPAI_APP_KEY", "YOUR_QUPAI_APP_SECRET", AppConfig.SERVER_URL);
        //url scheme
        Intent launchIntent = this.getIntent();
        Uri data = launchIntent.getData();
        // Set only for URL-scheme launches. Otherwise the field stays null, and nothing is offered
        // to OutsideCallQueue after the delay (a splash picture tap stays queued).
        if (data != null) {
            String scheme = data.toString();
            //save $scheme somewhere
            outsideCallMessage = new BBTOutsideCallMessage();
            outsideCallMessage.uri = scheme;
            outsideCallMessage.type = BBTOutsideCallMessage.CallType.NORMAL;
        }

        handler = new Handler();
        handler.postDelayed(new java.lang.Runnable() {
                                @Override
                                public void run() {
                                    //是否需要登录
                                    if (SettingsStore.getInstance().isForcedLogin() && TextUtils.isEmpty(SettingsStore.getInstance().getAccessToken())) {
                                        BBTLoginActivity.start(BBTSplashActivity.this);
                                    } else {
                                        Intent intent = new Intent(BBTSplashActivity.this, BBTMainActivity.class);
                                        startActivity(intent);
                                        // Fade animations replace the default transition into the
                                        // main activity. The scheme message is queued after the
                                        // main activity is started.
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        if (outsideCallMessage != null) {
                                            OutsideCallQueue.getInstance().offer(outsideCallMessage);
                                        }
                                    }
                                }
                            }
                , TOTAL_TIME);
    }

    /**
     * 刷新启动页
     */
    public void refreshSplashImage() {

        // When settings are missing, a synced picture is used if there is one. Otherwise the
        // splash_newuser drawable is looked up by name, and getIdentifier returns 0 if it is
        // absent, so nothing is set.
        if (BBTUpdateSyncManager.getInstance().isSettingsMissing()) {
            Pic pic = BBTUpdateSyncManager.getInstance().getSplashPic();
            if (pic != null) {
                loadSplashPic(pic);
            } else {
                //新用户
                int logoResId = getResources().getIdentifier("splash_newuser", "drawable", getPackageName());
                if (logoResId > 0) {
                    splashImageView.setImageDrawable(getResources().getDrawable(logoResId));
                }
            }
        } else {
            Pic pic = BBTUpdateSyncManager.getInstance().getSplashPic();
            if (pic != null) {
                //访问远程
                loadSplashPic(pic);
            } else {
                final UpdateSyncData updateSyncData = BBTUpdateSyncManager.getInstance().getUpdateSyncData();
                //从缓存读取
                long showDate = 0;
                if (updateSyncData != null) {
                    // showSplashDate is multiplied by 1000, so it is treated as seconds and turned
                    // into ms. Null sync data leaves 0, which is never in the future, so the
                    // cached file is then not shown.
                    showDate = updateSyncData.showSplashDate * 1000L;
                }
                //showDate未过期时显示本地缓存图片
                if (showDate > System.currentTimeMillis()) {
                    // decodeFile gives null when the cached file is missing or unreadable; then
                    // neither the picture nor the click listener is set.
                    Bitmap bitmap = BitmapFactory.decodeFile(BBTUpdateSyncManager.getInstance().getSplashPath());
                    if (bitmap != null) {
                        splashImageView.setImageBitmap(bitmap);
                        splashImageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                BBTOutsideCallMessage message = new BBTOutsideCallMessage();
                                message.type = BBTOutsideCallMessage.CallType.SPLASH_CLICK;
                                // The listener keeps the updateSyncData captured when it was set,
                                // so a tap queues that snapshot's uri.
                                message.uri = updateSyncData.uri;
                                OutsideCallQueue.getInstance().offer(message);
                            }
                        });
                    }
                }
            }
        }

    }

    private void loadSplashPic(final Pic pic) {
        if (pic != null) {
            // The picture is cached on disk and decoded as RGB_565, which uses 2 bytes per pixel.
            // The view is cleared before loading, so an older picture is not shown while the new
            // one loads.
            ImageLoader.getInstance().displayImage(pic.picUrl, splashImageView, new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The picture is scaled to screen width, and h is its shown height.
                        // Example: on a 1080x1920 screen a 720x1280 picture gives scale 0.667 and
                        // h 1920. With a 72 px status bar the space left is -72, which is below a
                        // 160 px logoLayoutBottom, so the logo is hidden.
                        float w = screenSize.x;
                        float scale = loadedImage.getWidth() / w;
                        int h = (int) (loadedImage.getHeight() / scale);
                        if (screenSize.y - statusBarHeight - h < logoLayoutBottom) {
                            logoLayout.setVisibility(View.GONE);
                        } else {
                            logoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // The tap listener is set right away rather than after loading, so it is active even
            // if loading fails; each tap queues the picture's uri as a SPLASH_CLICK message.
            splashImageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    BBTOutsideCallMessage message = new BBTOutsideCallMessage();
                    message.type = BBTOutsideCallMessage.CallType.SPLASH_CLICK;
                    message.uri = pic.uri;
                    OutsideCallQueue.getInstance().offer(message);
                }
            });
        }
    }
}
