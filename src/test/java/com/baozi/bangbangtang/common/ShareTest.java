package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.baozi.bangbangtang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Sharing to WeChat Moments or a friend through the share sheet, and WeChat's answer. */
public class ShareTest extends AppTest {

    private static final String WECHAT = "com.tencent.mm";

    /** A page's share link, routed as the app routes every link (sharevc), from the main screen. */
    private BBTShareViewActivity openShareSheet(BBTMainActivity main) {
        String base = server.getBaseUrl();
        // the link's plain values as they are; the success report, itself a link, encoded
        VcRouter.routeUrl("openvc://?vc=sharevc&title=夏日穿搭&description=小糖的搭配"
                + "&thumbnilurl=" + base + "/pic/ml1.png"
                + "&shareurl=" + base + "/m/uiforum/getMultiLook?multiLookId=ml1"
                + "&shareonsuccess=" + BBTUtil.urlEncode(base + "/1.0/uicommon/shareCallback?type=multiLook&id=ml1"),
                main);
        Intent next = nextStarted(main);
        assertEquals(BBTShareViewActivity.class.getName(), next.getComponent().getClassName());
        return launch(BBTShareViewActivity.class, next);
    }

    /** The WeChat app, as far as its SDK sees it: installed under its package, signed with its certificate. */
    private static void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[] {new Signature((String) f.get(null))};
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat answering the app: its SDK channel sends the response to the app's WXEntryActivity. */
    private static void weChatAnswers(BaseResp resp) {
        final Intent[] sent = new Intent[1];
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        args.token = "com.tencent.mm.openapi.token";
        assertTrue(MMessageActV2.send(weChat, args));
        if (sent[0] == null) {
            // newer systems: the SDK starts it through a PendingIntent
            sent[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        sent[0].putExtra("wx_token_key", args.token);
        assertEquals(WXEntryActivity.class.getName(), sent[0].getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, sent[0]).setup();
    }

    /**
     * The share request the app handed to WeChat (its SDK starts WeChat's entry with it), found by
     * its component among the intents started.
     */
    private SendMessageToWX.Req sentToWeChat() {
        Intent toWeChat = null;
        long end = System.currentTimeMillis() + 10000;
        while (toWeChat == null && System.currentTimeMillis() < end) {
            run(50);
            Intent next;
            while (toWeChat == null && (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && WECHAT.equals(next.getComponent().getPackageName())) {
                    toWeChat = next;
                }
            }
        }
        assertNotNull(toWeChat);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(toWeChat.getExtras());
        return req;
    }

    @Test
    public void momentsShareHandsTheLinkToWeChatAndReportsTheSuccess() throws Exception {
        Store.User me = signIn("13800000001");
        int score = me.profile.get("score").getAsInt();
        installWeChat();
        BBTMainActivity main = launch(BBTMainActivity.class);
        BBTShareViewActivity sheet = openShareSheet(main);

        tap(drawn(() -> sheet.findViewById(R.id.wxcircle)));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("夏日穿搭", req.message.title);
        assertEquals("小糖的搭配", req.message.description);
        assertEquals(server.getBaseUrl() + "/m/uiforum/getMultiLook?multiLookId=ml1",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        weChatAnswers(resp);
        waitFor(() -> "分享成功 +2积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(score + 2, me.profile.get("score").getAsInt());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void withoutWeChatTheShareFailsAndTheSheetCloses() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        BBTShareViewActivity sheet = openShareSheet(main);
        tap(drawn(() -> sheet.findViewById(R.id.weixin)));
        waitFor(() -> " 分享失败啦".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void lookPosterIsSharedToAFriendAsAPicture() throws Exception {
        signIn("13800000001");
        installWeChat();
        // the sheet as the look detail's share button opens it (that screen's pulsing tag points
        // keep Robolectric's looper busy for ever, so it is not launched here)
        ShareData data = new ShareData();
        data.share_title = "小糖";
        data.share_text = "小糖";
        BBTShareViewActivity.shareImage = android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888);
        BBTShareViewActivity.posterEnabled = true;
        Intent next = new Intent(RuntimeEnvironment.getApplication(), BBTShareViewActivity.class)
                .putExtra("data", data).putExtra("flag", 0);
        BBTShareViewActivity sheet = launch(BBTShareViewActivity.class, next);
        // the look's sheet offers the poster
        android.view.View poster = sheet.findViewById(R.id.share_poster);
        assertEquals(android.view.View.VISIBLE, poster.getVisibility());
        tap(drawn(() -> poster));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(sheet)) != null);
        Intent cover = started[0];
        assertEquals(BBTCoverActivity.class.getName(), cover.getComponent().getClassName());
        BBTCoverActivity coverScreen = launch(BBTCoverActivity.class, cover);
        tap(drawn(() -> coverScreen.findViewById(R.id.bbt_content_weixin)));

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXImageObject);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = req.transaction;
        weChatAnswers(resp);
        waitFor(() -> " 分享取消了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(coverScreen.isFinishing());
    }

    @Test
    public void recommendCardIsSnapshotAndSharedToAFriend() throws Exception {
        signIn("13800000001");
        installWeChat();
        // the sheet as a web page's shareRecommendQRCard opens it: the card is loaded by id
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BBTShareViewActivity.class)
                .putExtra("flag", 10).putExtra("recommendId", "r1");
        BBTShareViewActivity sheet = launch(BBTShareViewActivity.class, open);
        android.view.View card = sheet.findViewById(R.id.card_itemrecommend_scroll);
        // as a user waits: the spinner goes once the card's pictures are in, then the card is drawn
        // (the layout pass asked for then takes its snapshot)
        waitFor(() -> shows(card, "百搭不出错") && !ShadowDialog.getLatestDialog().isShowing());
        drawn(() -> card);
        tap(drawn(() -> sheet.findViewById(R.id.weixin)));

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.title.endsWith("←推荐这个给你看！"));
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("recommendId=r1"));
        assertTrue(req.message.thumbData.length > 0);
    }
}
