/*
 * Drives the order confirm screen against the in-process server's store and checks what that store
 * records. The helpers cooperate: row builds store rows, openConfirm routes a buy link from a cart
 * screen to the confirm screen, and forResult runs a picker screen and delivers its result back.
 * The tests then change the address, coupon or promotion code and buy. Each test asserts the
 * totals shown and the order, coupon and address rows the store ends up holding.
 */
package com.baozi.bangbangtang.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.usercenter.BBTSelectcouponActivity;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.JsonObject;
import java.util.function.Consumer;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Confirm an order: address, coupon, promotion code, identity details, order created. */
public class OrderConfirmTest extends AppTest {

    /** A row of a stand-in table, from key/value pairs. */
    public static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments are read as key, value pairs, so an odd count throws at kv[i + 1]; a value
        // that is neither Number, Boolean nor String fails the String cast.
        for (int i = 0; i < kv.length; i += 2) {
            // Numbers and booleans keep their JSON types, e.g. row("deduct", 20, "isDefault",
            // true) gives {"deduct":20,"isDefault":true}, which the app reads as numbers and flags
            // rather than text.
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else if (kv[i + 1] instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }

    /** The order confirm screen as the router's buy function opens it for one sku. */
    private BBTOrderConfirmActivity openConfirm(String skuId) {
        BBTCartActivity host = launch(BBTCartActivity.class);
        // The buy link carries one sku with amount 1, so the confirm screen prices a single unit.
        VcRouter.routeUrl("openvc://?func=buy&skuid=" + skuId + "&amount=1", host);
        // Routing starts the next screen asynchronously, so the started intent is polled for
        // before being taken.
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return launch(BBTOrderConfirmActivity.class, nextStarted(host));
    }

    /** Starts the screen `from` started for a result, runs `act` on it, and hands its result back. */
    private <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> act) {
        Intent next = nextStarted(from);
        // The class check fails early when a click opened something other than the expected
        // picker.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = launch(cls, next);
        act.accept(screen);
        // The picker must have finished itself after the action, otherwise its result code and
        // intent would not be final.
        assertTrue(screen.isFinishing());
        // The result is delivered as onActivityResult to the confirm screen, which is how the
        // chosen address or coupon reaches it.
        Shadows.shadowOf(from).receiveResult(next, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
    }

    @Test
    public void choosesAddressAndCouponThenCreatesOrder() {
        Store.User user = signIn("13900000001");
        server.store.add("addresses", row("addressId", "ta1", "userId", user.userId, "name", "小糖", "mobile", "13900000001",
                "province", "上海", "city", "上海市", "district", "浦东新区", "location", "世纪大道1号", "cardId", "", "isDefault", true));
        server.store.add("addresses", row("addressId", "ta2", "userId", user.userId, "name", "小蓝", "mobile", "13900000002",
                "province", "浙江", "city", "杭州市", "district", "西湖区", "location", "湖滨路2号", "cardId", "", "isDefault", false));
        server.store.add("coupons", row("couponId", "tc1", "userId", user.userId, "title", "满100减20", "deduct", 20, "condition", 100,
                "scope", "全场通用", "couponStat", "UNUSED", "useStartTime", "2026-12-01", "useEndTime", "2027-12-31", "uri", ""));
        BBTOrderConfirmActivity a = openConfirm("s3-4-26");
        View root = a.getWindow().getDecorView();
        // ¥199 is the unit price of this sku, and 小糖 appears because her address is the default
        // one.
        waitFor(() -> shows(root, "小糖") && shows(root, "¥199"));

        a.findViewById(R.id.bbt_orderconfirm_address).performClick();
        forResult(a, BBTCartSelectAddressActivity.class, picker -> {
            ListView list = picker.findViewById(R.id.bbt_cart_add_list);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            // Position 1 is the second address, 小蓝, which is not the default, so the change is
            // visible.
            list.performItemClick(null, 1, 1);
        });
        waitFor(() -> shows(root, "小蓝"));

        ((ListView) a.findViewById(R.id.bbt_orderconfirm_couponlist)).performItemClick(null, 0, 0);
        forResult(a, BBTSelectcouponActivity.class, picker -> {
            ListView list = picker.findViewById(R.id.lv_coupon);
            waitFor(() -> list.getChildCount() == 2);
            list.getChildAt(1).findViewById(R.id.bbt_usercenter_mycoupon_layout_main).performClick();
        });
        // The coupon takes 20 off once the condition of 100 is met: 199 ≥ 100, so 199 − 20 = 179.
        waitFor(() -> shows(root, "¥179"));

        a.findViewById(R.id.bbt_cart_price_buy).performClick();
        // The order is created by a network call, so the store is polled until a row for this user
        // appears.
        waitFor(() -> !server.store.where("orders", "userId", user.userId).isEmpty());
        JsonObject order = server.store.where("orders", "userId", user.userId).get(0);
        assertEquals("小蓝", order.getAsJsonObject("address").get("name").getAsString());
        assertEquals("tc1", order.get("couponId").getAsString());
        assertEquals(179, order.get("total").getAsInt());
        // Buying with the coupon also marks it USED in the store, so it cannot be applied twice.
        assertEquals("USED", server.store.find("coupons", "couponId", "tc1").get("couponStat").getAsString());
    }

    /**
     * Gives the user one default address whose cardId is empty, so no identity number is on file.
     */
    private Store.User userWithAddress() {
        Store.User user = signIn("13900000001");
        server.store.add("addresses", row("addressId", "ta1", "userId", user.userId, "name", "小糖", "mobile", "13900000001",
                "province", "上海", "city", "上海市", "district", "浦东新区", "location", "世纪大道1号", "cardId", "", "isDefault", true));
        return user;
    }

    @Test
    public void crossBorderOrderAsksIdentityDetailsFirst() {
        Store.User user = userWithAddress();
        BBTOrderConfirmActivity a = openConfirm("s5-1-36");
        waitFor(() -> shows(a.getWindow().getDecorView(), "¥399"));
        a.findViewById(R.id.bbt_cart_price_buy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentityDialog);
        IdentityDialog dialog = (IdentityDialog) ShadowDialog.getLatestDialog();
        // No order exists while the dialog is up; the buy waits for the identity number.
        assertTrue(server.store.where("orders", "userId", user.userId).isEmpty());
        ((EditText) dialog.findViewById(R.id.bbt_dialog_edittext_shennfenzheng)).setText("31010119900101123X");
        dialog.findViewById(R.id.bbt_dialog_ok).performClick();
        waitFor(() -> !server.store.where("orders", "userId", user.userId).isEmpty());
        // The entered number is written to the default address's cardId before or with the order.
        assertEquals("31010119900101123X", server.store.find("addresses", "addressId", "ta1").get("cardId").getAsString());
    }

    @Test
    public void promotionCodeWrongThenRight() {
        userWithAddress();
        BBTOrderConfirmActivity a = openConfirm("s3-4-26");
        View root = a.getWindow().getDecorView();
        waitFor(() -> shows(root, "¥199"));
        // NOPE runs first, so the rejection is checked before a valid code changes the total.
        for (String code : new String[] {"NOPE", "VIP20"}) {
            ((ListView) a.findViewById(R.id.bbt_orderconfirm_couponlist)).performItemClick(null, 1, 1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.bbt_coupon_excahge_edittext)).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each code has its own toast text, and waiting for the matching one keeps the two
            // rounds apart.
            String wanted = a.getString(code.equals("NOPE") ? R.string.text_cart_promotion_exchange_cancel
                    : R.string.text_cart_promotion_exchange_ok);
            waitFor(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
        }
        // VIP20 takes 20 off 199, giving 179, and the discount line shows −¥20.
        waitFor(() -> shows(root, "¥179") && shows(root, "-¥20"));
    }
}
