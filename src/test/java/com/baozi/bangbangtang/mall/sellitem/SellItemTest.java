/*
 * Drives the page of item "1" for a signed-in user: favouriting it through the favour popup,
 * choosing a colour and size in the buy popup, and then either adding the item to the cart or
 * buying it at once. Results are checked against the server store's "likes" and "carts" rows, a
 * toast, or the next started intent. find searches the view tree for an exact text, clickText
 * climbs from that match to a clickable ancestor, and pickInPopup chains them to make a full SKU
 * choice.
 */
package com.baozi.bangbangtang.mall.sellitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** A sell item, its SKU picked in the buy popup, added to the cart or bought at once. */
public class SellItemTest extends AppTest {

    /**
     * Waits for the "¥59" price so the buy buttons belong to a loaded item.
     */
    private BBTSellItemActivity openItem(String itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTSellItemActivity.class);
        intent.putExtra(BBTSellItemActivity.EXTRA_ITEM_ID, itemId);
        BBTSellItemActivity a = launch(BBTSellItemActivity.class, intent);
        waitFor(() -> shows(a.getWindow().getDecorView(), "¥59"));
        return a;
    }

    /** Clicks the clickable view holding the text (a colour or size option of the popup). */
    static void clickText(View root, String text) {
        // find returns null when no view shows the text, so this assertion fails with the missing
        // text as its message.
        View v = find(root, text);
        assertNotNull(text, v);
        // The label itself usually has no listener; the option's clickable container is one or
        // more levels up.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first pre-order search that returns the first TextView, or subclass such as a Button,
     * whose whole text equals the argument. It returns null when there is no match, including for
     * partial matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Opens the popup with the given button and takes the latest popup window's content. It picks
     * the colour, then the size, and returns the popup so the caller can press confirm. The
     * run(100) calls give posted UI work time to settle between steps.
     */
    private View pickInPopup(BBTSellItemActivity a, int button, String color, String size) {
        a.findViewById(button).performClick();
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        run(100);
        ((View) find(pop, color).getParent()).findViewById(R.id.bbt_sellitem_colorsize_colorimage_layout).performClick();
        run(100);
        clickText(pop, size);
        run(100);
        return pop;
    }

    @Test
    public void picksSkuInPopupAndAddsItToCart() {
        Store.User user = signIn("13900000001");
        BBTSellItemActivity a = openItem("1");
        assertTrue(shows(a.getWindow().getDecorView(), "白色基础T恤"));
        a.findViewById(R.id.bbt_sellitem_topdesc_btn_favor).performClick();
        // The favour button opens a popup, and its store layout is what records the like.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bbt_sellitem_topdesc_store_layout).performClick();
        // Waits for one like row of this user with likeType "sellItem" and likeId "1".
        waitFor(() -> !server.store.where("likes", "userId", user.userId, "likeType", "sellItem", "likeId", "1").isEmpty());
        View pop = pickInPopup(a, R.id.bbt_sellitem_addtocart_btn, "黑色", "M");
        pop.findViewById(R.id.bbt_sellitem_buyconfirm_confirm_btn).performClick();
        waitFor(() -> !server.store.where("carts", "userId", user.userId).isEmpty());
        run(200);
        List<JsonObject> cart = server.store.where("carts", "userId", user.userId);
        // Choosing "黑色" and "M" is expected to put SKU "s1-2-M" in the cart, with amount 1.
        assertEquals("s1-2-M", cart.get(0).get("skuId").getAsString());
        assertEquals(1, cart.get(0).get("amount").getAsInt());
        assertEquals(a.getString(R.string.text_sellitem_put_in_cart_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyNowOpensOrderConfirm() {
        signIn("13900000001");
        BBTSellItemActivity a = openItem("1");
        View pop = pickInPopup(a, R.id.bbt_sellitem_buy_immediately_btn, "白色", "L");
        pop.findViewById(R.id.bbt_sellitem_buyconfirm_confirm_btn).performClick();
        // The order confirm screen is started only after the confirm click's work completes, so
        // the test waits for a recorded start before reading it.
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextStarted(a);
        assertEquals(BBTOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
    }
}
