// Stand-in for Umeng share's ShareAction (com.umeng.umsdk:share-core), which can't be had: no
// registry serves it. It builds the share into a WeChat message and hands it to the served WeChat
// SDK; the listener hears what the SDK answers: an error when the SDK does not take the message, else
// the result WeChat sends back through its callback activity
// (weixin.view.WXCallbackActivity).
package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    /** The WeChat app id, the one the app registers with WeChat for its login. */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static final int THUMB_SIZE = 150;

    // The share sent last, waiting for WeChat's answer.
    private static UMShareListener pendingListener;
    private static SHARE_MEDIA pendingPlatform;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMMin mini) {
        this.web = mini;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        // Images given by URL are fetched first, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WXMediaMessage message = buildMessage();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send(message);
                    }
                });
            }
        }).start();
    }

    private WXMediaMessage buildMessage() {
        WXMediaMessage message = new WXMediaMessage();
        Bitmap thumb = null;
        if (web != null) {
            if (web instanceof UMMin) {
                WXMiniProgramObject mini = new WXMiniProgramObject();
                mini.webpageUrl = web.url;
                mini.userName = ((UMMin) web).userName;
                mini.path = ((UMMin) web).path;
                message.mediaObject = mini;
            } else {
                message.mediaObject = new WXWebpageObject(web.url);
            }
            message.title = web.title;
            message.description = web.description;
            thumb = web.thumb != null ? web.thumb.toBitmap() : null;
        } else if (image != null && image.toBitmap() != null) {
            message.mediaObject = new WXImageObject(image.toBitmap());
            thumb = image.toBitmap();
        } else {
            message.mediaObject = new WXTextObject(text);
            message.description = text;
        }
        if (thumb != null) {
            int height = Math.max(1, THUMB_SIZE * thumb.getHeight() / Math.max(1, thumb.getWidth()));
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, height, true));
        }
        return message;
    }

    private void send(WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The WeChat app id is this class's fixed constant. Umeng instead takes the id given to
        // PlatformConfig.setWeixin.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
        if (api.sendReq(req)) {
            pendingListener = listener;
            pendingPlatform = platform;
        } else if (listener != null) {
            listener.onError(platform, new Throwable("WeChat did not take the share"));
        }
    }

    /** WeChat's answer to the share sent last, from its callback activity. */
    public static void onWeixinResp(BaseResp resp) {
        UMShareListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        pendingListener = null;
        pendingPlatform = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onResult(platform);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Throwable(resp.errStr));
        }
    }
}
