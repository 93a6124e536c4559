/*
 * Drives the order confirm screen from a buy link, taps pay, and checks what the app does when the
 * payment ends unpaid: the "not paid yet" dialog, the order kept in CREATED, and where each dialog
 * button leads. confirmWithAddress must run first in each test, because it also sets the user that
 * order() reads. The WeChat case then marks the order paid in the store and hands a successful pay
 * response to the WeChat pay entry screen, once as is and once after PayManager.finishPayUri is
 * cleared.
 */
package com.baozi.bangbangtang.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.mall.BBTPaySuccessActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.util.PayManager;
import com.baozi.bangbangtang.web.VcRouter;
import com.baozi.bangbangtang.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import server.Store;

/** Paying an order. No payment service can be had: a payment stays unpaid unless the test marks it paid. */
public class PayTest extends AppTest {

    /**
     * Set by confirmWithAddress; order() filters orders by this user's id, so it is null until
     * that helper has run.
     */
    private Store.User user;

    private BBTOrderConfirmActivity confirmWithAddress(String skuId) {
        user = signIn("13900000001");
        // A default address for this user, so the confirm screen has an address to order with.
        server.store.add("addresses", OrderConfirmTest.row("addressId", "ta1", "userId", user.userId, "name", "小糖",
                "mobile", "13900000001", "province", "上海", "city", "上海市", "district", "浦东新区", "location", "世纪大道1号",
                "cardId", "", "isDefault", true));
        BBTCartActivity host = launch(BBTCartActivity.class);
        // The buy link asks for one unit of the given SKU, and the router starts the confirm
        // screen from the cart host instead of the test launching it directly.
        VcRouter.routeUrl("openvc://?func=buy&skuid=" + skuId + "&amount=1", host);
        // Peek rather than get, so the started intent stays queued for nextStarted on the next
        // line.
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        BBTOrderConfirmActivity a = launch(BBTOrderConfirmActivity.class, nextStarted(host));
        // The price showing means the screen has loaded the SKU before any test taps pay.
        waitFor(() -> shows(a.getWindow().getDecorView(), "¥199"));
        return a;
    }

    /** The app's "not paid yet" dialog, once the payment has ended unanswered. */
    private AlertDialog unpaidDialog(BBTOrderConfirmActivity a) {
        // The dialog appears only after the payment flow ends, so the wait checks both that it
        // exists and that it is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.text_pay_dialog_message), Shadows.shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private JsonObject order() {
        // Takes the first stored order of the user; each test here makes one, and with none get(0)
        // throws IndexOutOfBoundsException.
        return server.store.where("orders", "userId", user.userId).get(0);
    }

    @Test
    public void alipayStaysUnpaidAndGivingUpOpensTheOrders() {
        BBTOrderConfirmActivity a = confirmWithAddress("s3-4-26");
        // Tapping buy creates the order on the server and starts a payment that cannot complete.
        a.findViewById(R.id.bbt_cart_price_buy).performClick();
        AlertDialog dialog = unpaidDialog(a);
        assertEquals("CREATED", order().get("orderStat").getAsString());
        // The negative button gives up on paying.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run so the next screen has been started before it is read.
        run(100);
        assertEquals(BBTOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayUnansweredThenPaidShowsSuccess() {
        BBTOrderConfirmActivity a = confirmWithAddress("s3-4-26");
        // Picks WeChat as the payment method before buying.
        a.findViewById(R.id.bbt_orderconfirm_layout_wechat).performClick();
        a.findViewById(R.id.bbt_cart_price_buy).performClick();
        // retrying ends unpaid again, and the confirm screen closes
        unpaidDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        String orderId = order().get("orderId").getAsString();
        assertEquals("CREATED", order().get("orderStat").getAsString());

        // the test pays the order and WeChat reports it to the app
        assertTrue(server.store.markPaid(orderId));
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        Intent next = nextStarted(entry);
        assertEquals(BBTPaySuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success page URL is the server base, the page path and the order id; startsWith
        // allows more query parameters after the id.
        assertTrue(next.getStringExtra("url").startsWith(server.getBaseUrl() + "/m/uimall/paySuccess?orderId=" + orderId));

        // WeChat answering a new process of the app (the pay sign's page is gone): the app's own success screen
        PayManager.finishPayUri = null;
        entry = launch(WXPayEntryActivity.class);
        entry.onResp(resp);
        assertEquals(BBTCartPaySuccessActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
    }
}
