/*
 * Opens the signed-in user's coupon list, then exchanges codes through the dialog behind the top
 * layout. The valid code "TANG10" adds a coupon to both the list and the store, while "NOPE" only
 * produces the "兑换码无效" toast.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My coupons: the list, exchanging a code, a wrong code's message. */
public class CouponTest extends AppTest {

    /**
     * Assumes the latest dialog is the one the top layout just opened; it types the code and
     * presses the positive button.
     */
    private void exchange(BBTCouponActivity page, String code) {
        page.findViewById(R.id.bbt_coupon_top_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bbt_coupon_excahge_edittext)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsExchangesACodeAndTellsAWrongOne() {
        signIn("13800000001");
        BBTCouponActivity page = launch(BBTCouponActivity.class);
        View list = page.findViewById(R.id.bbt_coupon_listview);
        waitFor(() -> shows(list, "新人券 满50减5"));
        // The coupon is absent before the exchange, so seeing it later proves the exchange added
        // it.
        assertFalse(shows(list, "满99减10"));

        exchange(page, "TANG10");
        waitFor(() -> shows(list, "满99减10"));
        // Exactly one coupon row for user 1 with this code, so the exchange does not store it
        // twice.
        assertEquals(1, server.store.where("coupons", "userId", "1", "code", "TANG10").size());

        exchange(page, "NOPE");
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
    }
}
