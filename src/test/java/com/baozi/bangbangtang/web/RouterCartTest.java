/*
 * Checks two cart links handed to VcRouter from the cart screen. The addcart link stores a cart
 * row with the given amount for the signed-in user and shows the success toast. The buy link opens
 * BBTOrderConfirmActivity with a ConfirmOrder in its data extra.
 */
package com.baozi.bangbangtang.web;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.model.ConfirmOrder;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** The router's cart functions (the links web pages hand to the router). */
public class RouterCartTest extends AppTest {

    @Test
    public void addcartAndBuyFunctions() {
        Store.User user = signIn("13900000001");
        BBTCartActivity a = launch(BBTCartActivity.class);

        VcRouter.routeUrl("openvc://?func=addcart&skuid=s2-4-M&amount=2", a);
        waitFor(() -> !server.store.where("carts", "userId", user.userId, "skuId", "s2-4-M").isEmpty());
        // Reads get(0) of all the user's carts, so the added row is expected to be that user's
        // only cart entry, with amount 2.
        assertEquals(2, server.store.where("carts", "userId", user.userId).get(0).get("amount").getAsInt());
        run(200);
        assertEquals(a.getString(R.string.text_sellitem_addcart_succeed), ShadowToast.getTextOfLatestToast());

        VcRouter.routeUrl("openvc://?func=buy&skuid=s2-1-M&amount=1", a);
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent next = nextStarted(a);
        assertEquals(BBTOrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        ConfirmOrder order = (ConfirmOrder) next.getSerializableExtra("data");
        assertEquals("¥129", order.totalPrice.content);
    }
}
