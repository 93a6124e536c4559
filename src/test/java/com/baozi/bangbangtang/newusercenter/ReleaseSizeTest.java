/*
 * Checks that a bought item's size button in its order leads to the matching recommendation
 * screen, for clothes and for shoes, and that filling the screen in stores one suggestion on the
 * server. boughtOrder creates an order over HTTP with the signed-in user's access token and marks
 * it paid in the server store. sizeButtonOf then opens that order, waits for the size button and
 * returns the intent the button starts, and each test launches that intent itself. pick accepts
 * whatever a size picker shows by pressing its OK button.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.mall.BBTPostSizeRecommendSuccessActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A size recommendation for a bought item, from its order's size button. */
public class ReleaseSizeTest extends AppTest {

    /** Opens the order of the sku and taps the sku's size button; returns the screen it starts. */
    private Intent sizeButtonOf(String skuId) throws Exception {
        // Each call creates a new order, so the screen always opens a fresh order for the sku.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOrderDetailActivity.class);
        intent.putExtra("orderid", boughtOrder(skuId));
        BBTOrderDetailActivity order = launch(BBTOrderDetailActivity.class, intent);
        // The size button may be absent or hidden until the order has loaded, so both null and
        // visibility are checked.
        waitFor(() -> {
            View size = order.findViewById(R.id.bbt_orderdetail_sub_btn_size);
            return size != null && size.getVisibility() == View.VISIBLE;
        });
        order.findViewById(R.id.bbt_orderdetail_sub_btn_size).performClick();
        // The intent is returned rather than launched, so the caller can check which screen was
        // chosen and read its extras.
        return nextStarted(order);
    }

    /** An order of one sku, made and paid as the cart and a payment would (its package then sent). */
    private String boughtOrder(String skuId) throws Exception {
        // The order is made straight against the test server instead of through the cart screens,
        // authenticated with an AT cookie carrying the token from SettingsStore.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/1.0/uimall/createOrder").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Cookie", "AT=" + SettingsStore.getInstance().getAccessToken());
        try (OutputStream out = http.getOutputStream()) {
            // One unit of the sku, sent to address a1; the shoes test edits that same address
            // before calling this.
            out.write(("{\"addressId\":\"a1\",\"skuList\":[{\"skuId\":\"" + skuId + "\",\"amount\":1}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = new JsonParser().parse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // The id is read from data.orderId in the JSON answer; an answer without that field fails
        // here with an exception.
        String orderId = answer.getAsJsonObject("data").get("orderId").getAsString();
        // The test stops here unless the store confirms that it marked the order paid.
        assertTrue(server.store.markPaid(orderId));
        return orderId;
    }

    /** Opens the size picker behind this view and takes what it shows. */
    private void pick(Activity page, int id) {
        page.findViewById(id).performClick();
        // Assumes the click has just shown the picker, so the latest dialog is the one to confirm.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.bbt_size_select_menu_ok).performClick();
    }

    @Test
    public void postsASizeRecommendationFromTheOrder() throws Exception {
        signIn("13800000001");
        Intent next = sizeButtonOf("s1-1-M");
        assertEquals(BBTReleaseClothesActivity.class.getName(), next.getComponent().getClassName());
        String orderId = next.getStringExtra("order_id");

        BBTReleaseClothesActivity page = launch(BBTReleaseClothesActivity.class, next);
        waitFor(() -> shows(page.findViewById(R.id.bbt_release_clothes_sex_text), "女孩"));
        page.findViewById(R.id.bbt_release_clothes_send_btn).performClick();
        // Sending before the baby's details are picked is refused with this toast.
        assertEquals("请填写宝宝基本信息，可以给宝妈更清晰的参考~", ShadowToast.getTextOfLatestToast());
        // OK is pressed without changing the picker, so the value it opens with is taken; the
        // stored height of 40cm checked below comes from that.
        pick(page, R.id.bbt_release_clothes_height_layout);
        pick(page, R.id.bbt_release_clothes_weight_layout);
        // The normal-size choice is stored as sizeConclusion "0", while the shoes test's big
        // choice gives "1".
        page.findViewById(R.id.bbt_release_clothes_size_normal_text).performClick();
        ((EditText) page.findViewById(R.id.bbt_release_clothes_sug_edittext)).setText("尺码正好");
        run(1400);
        page.findViewById(R.id.bbt_release_clothes_send_btn).performClick();
        // The page finishes after a successful send, and only then are the store and the started
        // screen checked.
        waitFor(page::isFinishing);

        // Matched on both the order and the sku, so only this order's suggestion is counted and
        // the single match is this post.
        List<JsonObject> posted = server.store.where("suggestions", "orderId", orderId, "skuId", "s1-1-M");
        assertEquals(1, posted.size());
        assertEquals("0", posted.get(0).get("sizeConclusion").getAsString());
        assertEquals("40cm", posted.get(0).get("height").getAsString());
        assertEquals("尺码正好", posted.get(0).get("suggestDetail").getAsString());
        Intent success = nextStarted(page);
        assertEquals(BBTPostSizeRecommendSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success screen gets the item's suggestion page, with the item id expected for sku
        // s1-1-M.
        assertTrue(success.getStringExtra("url").endsWith("/m/uiforum/getItemUserSuggest?itemId=1"));
    }

    @Test
    public void postsAShoesSizeRecommendation() throws Exception {
        signIn("13800000001");
        // the shoes ship from abroad: the address carries the ID card number
        server.store.find("addresses", "addressId", "a1").addProperty("cardId", "11010119900101123X");
        // Only the sku differs from the clothes flow, yet a different release screen is chosen, as
        // the next assert checks.
        Intent next = sizeButtonOf("s5-1-37");
        assertEquals(BBTReleaseShoesActivity.class.getName(), next.getComponent().getClassName());
        BBTReleaseShoesActivity page = launch(BBTReleaseShoesActivity.class, next);
        waitFor(() -> shows(page.findViewById(R.id.bbt_release_shoes_sex_text), "女孩"));
        pick(page, R.id.bbt_release_shoes_foot_lenght_layout);
        pick(page, R.id.bbt_release_shoes_foot_type_text);
        page.findViewById(R.id.bbt_release_shoes_size_big_text).performClick();
        page.findViewById(R.id.bbt_release_shoes_send_btn).performClick();
        waitFor(page::isFinishing);
        // Matched on the sku alone, and the first match is taken as this test's suggestion.
        List<JsonObject> posted = server.store.where("suggestions", "skuId", "s5-1-37");
        assertEquals("shoes", posted.get(0).get("type").getAsString());
        // The big-size choice is stored as "1".
        assertEquals("1", posted.get(0).get("sizeConclusion").getAsString());
        assertEquals(BBTPostSizeRecommendSuccessActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }
}
