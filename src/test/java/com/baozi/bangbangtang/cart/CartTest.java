package com.baozi.bangbangtang.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.view.CartSkuView;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** The cart: amounts, selection, delete, totals, checkout. */
public class CartTest extends AppTest {

    private void inCart(Store.User user, String skuId, int amount) {
        JsonObject line = new JsonObject();
        line.addProperty("userId", user.userId);
        line.addProperty("skuId", skuId);
        line.addProperty("amount", amount);
        line.addProperty("selected", true);
        server.store.add("carts", line);
    }

    private JsonObject line(Store.User user, String skuId) {
        List<JsonObject> lines = server.store.where("carts", "userId", user.userId, "skuId", skuId);
        return lines.isEmpty() ? null : lines.get(0);
    }

    /** The cart row showing the item's name. */
    private static CartSkuView row(View v, String name) {
        if (v instanceof CartSkuView && ((CartSkuView) v).nameText.getText().toString().equals(name)) {
            return (CartSkuView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CartSkuView r = row(((ViewGroup) v).getChildAt(i), name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private BBTCartActivity openCart() {
        BBTCartActivity a = launch(BBTCartActivity.class);
        waitFor(() -> row(a.getWindow().getDecorView(), "白色基础T恤") != null);
        return a;
    }

    @Test
    public void changesAmountSelectionDeletesAndChecksOut() {
        Store.User user = signIn("13900000001");
        inCart(user, "s1-1-S", 1);
        inCart(user, "s2-4-M", 1);
        inCart(user, "s4-3-S", 1);
        BBTCartActivity a = openCart();
        View root = a.getWindow().getDecorView();
        View price = a.findViewById(R.id.bbt_cart_price);
        assertTrue(shows(price, "￥347"));

        row(root, "白色基础T恤").numView.findViewById(R.id.bbt_num_control_plus_layout).performClick();
        waitFor(() -> line(user, "s1-1-S").get("amount").getAsInt() == 2 && shows(price, "￥406"));

        row(root, "条纹衬衫").checkBox.performClick();
        waitFor(() -> !line(user, "s2-4-M").get("selected").getAsBoolean() && shows(price, "￥277"));

        row(root, "碎花半身裙").deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> line(user, "s4-3-S") == null && shows(price, "￥118"));

        a.findViewById(R.id.bbt_cart_price_buy).performClick();
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextStarted(a);
        assertEquals(BBTOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((List<?>) next.getSerializableExtra("skulist")).size());
    }

    @Test
    public void amountPastStockShowsTheLimit() {
        Store.User user = signIn("13900000001");
        inCart(user, "s1-1-S", 1);
        server.store.sku("s1-1-S").addProperty("availableStock", 1);
        BBTCartActivity a = openCart();
        row(a.getWindow().getDecorView(), "白色基础T恤").numView.findViewById(R.id.bbt_num_control_plus_layout).performClick();
        assertEquals("该商品最多只能购买1件", ShadowToast.getTextOfLatestToast());
        run(500);
        assertEquals(1, line(user, "s1-1-S").get("amount").getAsInt());
    }
}
