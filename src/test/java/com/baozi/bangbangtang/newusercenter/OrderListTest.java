/*
 * Creates orders by posting straight to createOrder as a signed-in user with a stored address,
 * then drives the order list and an order's detail screen. The tests confirm receipt of a paid
 * order, open the pay menu on an unpaid one without completing payment, open the detail screen,
 * and delete an unpaid order whose payTime has passed. inRow finds a button in the row that shows
 * a product name, payMenu picks a payment option, and ok presses a dialog's positive button. Order
 * state is read back from the store's "orders" rows.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.cart.OrderConfirmTest;
import com.baozi.bangbangtang.usercenter.BBTUserCenterMyOrderItemSubGroupView;
import com.baozi.bangbangtang.usercenter.BBTUserCenterMyOrderListItemView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** The order list and an order's detail. */
public class OrderListTest extends AppTest {

    /**
     * Set by the first order call; JUnit makes a new instance for each test, so each test signs in
     * and adds its address once.
     */
    private Store.User user;

    /** Orders one sku as the order confirm screen does (createOrder), returning the order id. */
    private String order(String skuId) throws Exception {
        // Only the first order of a test signs in and adds address "ta1"; later calls reuse both.
        if (user == null) {
            user = signIn("13900000001");
            server.store.add("addresses", OrderConfirmTest.row("addressId", "ta1", "userId", user.userId, "name", "小糖",
                    "mobile", "13900000001", "province", "上海", "city", "上海市", "district", "浦东新区",
                    "location", "世纪大道1号", "cardId", "", "isDefault", true));
        }
        // Uses the signed-in user's access token as the "AT" cookie and a JSON body with the
        // address and one SKU of amount 1.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/1.0/uimall/createOrder").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Cookie", "AT=" + user.accessToken);
        // The try block closes the body stream before the response is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"addressId\":\"ta1\",\"skuList\":[{\"skuId\":\"" + skuId + "\",\"amount\":1}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonParser().parse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // The new order's id is read from data.orderId in the JSON reply.
        return answer.getAsJsonObject("data").get("orderId").getAsString();
    }

    /** The visible view of this id whose row shows the text. */
    static View inRow(View v, String text, int id) {
        // Hidden subtrees are skipped entirely, so a row's button counts only while every view
        // above it is visible.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View hit = v.findViewById(id);
        if (hit != null && hit.getVisibility() == View.VISIBLE && shows(v, text) && (v instanceof BBTUserCenterMyOrderListItemView
                || v instanceof BBTUserCenterMyOrderItemSubGroupView)) {
            return hit;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = inRow(((ViewGroup) v).getChildAt(i), text, id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Picks the way to pay in the context menu the pay button opens; returns the menu's dialog. */
    private AlertDialog payMenu(String way) {
        // Lets the context menu appear before it is read as the latest alert dialog.
        run(100);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(way)) {
                // Clicks each entry whose text equals the way, passing no view and using the
                // position as the id.
                items.performItemClick(null, i, i);
            }
        }
        return menu;
    }

    /**
     * The confirm dialogs are support-library AlertDialogs, so the cast gives access to getButton.
     */
    private static void ok(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsOrdersConfirmsReceiptAndPaysAgain() throws Exception {
        String unpaid = order("s3-4-26");
        String paid = order("s1-1-S");
        // Marking the second order paid gives one paid row and one unpaid row.
        server.store.markPaid(paid);
        BBTOrderActivity a = launch(BBTOrderActivity.class);
        View root = a.getWindow().getDecorView();
        waitFor(() -> shows(root, "高腰牛仔裤") && shows(root, "白色基础T恤"));

        inRow(root, "白色基础T恤", R.id.bbt_usercenter_myorder_textview_sub_confirm_recv).performClick();
        ok(ShadowDialog.getLatestDialog());
        // Confirming receipt sets the paid order to "FINISHED", and its confirm button then leaves
        // the row.
        waitFor(() -> "FINISHED".equals(server.store.find("orders", "orderId", paid).get("orderStat").getAsString()));
        waitFor(() -> inRow(root, "白色基础T恤", R.id.bbt_usercenter_myorder_textview_sub_confirm_recv) == null);

        inRow(root, "高腰牛仔裤", R.id.bbt_usercenter_myorder_btn_main_pay).performClick();
        payMenu("支付宝支付");
        // After "支付宝支付" is picked, a support AlertDialog is showing, and the order stays "CREATED"
        // because no payment is completed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CREATED", server.store.find("orders", "orderId", unpaid).get("orderStat").getAsString());

        // The first item of the unpaid order's row opens BBTOrderDetailActivity with the order's
        // id under "orderid".
        inRow(root, "高腰牛仔裤", R.id.bbt_usercenter_myorder_layout_order_main_firstitem).performClick();
        Intent detail = nextStarted(a);
        assertEquals(BBTOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid, detail.getStringExtra("orderid"));
    }

    @Test
    public void detailShowsTheOrderAndPaysAgain() throws Exception {
        String unpaid = order("s3-4-26");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOrderDetailActivity.class);
        intent.putExtra(BBTOrderDetailActivity.ORDER_ID_KEY, unpaid);
        BBTOrderDetailActivity a = launch(BBTOrderDetailActivity.class, intent);
        View root = a.getWindow().getDecorView();
        // Waits for both the product and the stored address name, so the order and its address
        // have loaded.
        waitFor(() -> shows(root, "高腰牛仔裤") && shows(root, "小糖"));
        View bar = a.findViewById(R.id.bbt_orderdetail_bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        a.findViewById(R.id.bbt_orderdetail_bar_btn_main_pay).performClick();
        AlertDialog menu = payMenu("微信支付");
        // A new showing alert dialog that is not the menu is expected after "微信支付"; its message
        // and the order's "CREATED" state are then checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != menu && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(a.getString(R.string.text_pay_dialog_message),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("CREATED", server.store.find("orders", "orderId", unpaid).get("orderStat").getAsString());
    }

    @Test
    public void unpaidOrderPastItsDeadlineClosesAndIsDeleted() throws Exception {
        String unpaid = order("s3-4-26");
        // Setting payTime just below the store's current time puts the unpaid order past its
        // deadline.
        server.store.find("orders", "orderId", unpaid).addProperty("payTime", server.store.now() - 1);
        BBTOrderActivity a = launch(BBTOrderActivity.class);
        View root = a.getWindow().getDecorView();
        // The closed order's row shows a delete button.
        waitFor(() -> inRow(root, "高腰牛仔裤", R.id.bbt_usercenter_myorder_btn_main_delete) != null);
        // The SKU's available stock is expected to read 10 at this point.
        assertEquals(10, server.store.sku("s3-4-26").get("availableStock").getAsInt());
        inRow(root, "高腰牛仔裤", R.id.bbt_usercenter_myorder_btn_main_delete).performClick();
        ok(ShadowDialog.getLatestDialog());
        // Confirming the delete removes the order from the store and then from the list.
        waitFor(() -> server.store.find("orders", "orderId", unpaid) == null);
        waitFor(() -> !shows(root, "高腰牛仔裤"));
    }
}
