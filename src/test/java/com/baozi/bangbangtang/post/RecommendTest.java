/*
 * Covers recommending a mall item. A launch intent with item id 1 opens the recommend screen, a
 * device photo is picked through the photo selector and uploaded, and a text is entered. The
 * resulting itemRecommends row is then checked field by field. Next, the same item's page is
 * opened, and its star bubble's recommend action, once confirmed in a dialog, removes the row
 * again.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import com.baozi.bangbangtang.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.mall.sellitem.StarBubbleView;
import org.robolectric.shadows.ShadowAlertDialog;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** Recommend a mall item with a photo from the device and a text, then cancel it from the item's page. */
public class RecommendTest extends PostFlowTest {

    @Test
    public void recommendWithPhotoIsStoredAndOpensSuccessCard() throws Exception {
        Store.User me = signIn("13800000046");
        DeviceMedia.addPhoto("look.png", 60, 80, 0xffcc3355);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BBTRecommendActivity.class);
        in.putExtra(BBTRecommendActivity.EXTRA_ITEM_ID, "1");
        BBTRecommendActivity recommend = launch(BBTRecommendActivity.class, in);
        GridView colors = recommend.findViewById(R.id.bbt_select_color_gridview);
        // The two colours of item 1 must load first. No colour is tapped in this test, yet the
        // stored row holds colorId c1.
        waitFor(() -> colors.getAdapter().getCount() == 2);

        GridView photos = recommend.findViewById(R.id.bbt_add_photo_gridview);
        // The first cell of the photo grid opens the selector. Its intent is saved because
        // returnTo needs it after follow has run.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        BBTPhotoSelectorActivity selector = follow(recommend, BBTPhotoSelectorActivity.class);
        Intent pick = lastIntent;
        GridView grid = selector.findViewById(R.id.gird_photo_list);
        waitFor(() -> grid.getChildCount() >= 1);
        // The wait only ensures at least one cell exists, so the last child is the one clicked.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_photo_grid_image_view).performClick();
        selector.findViewById(R.id.selected_photo_btn).performClick();
        // Counting dialogs before returning lets the wait below notice the newly shown dialog and
        // then require the latest one to be closed.
        int shown = ShadowDialog.getShownDialogs().size();
        returnTo(recommend, pick, selector);
        // the photo uploads while the spinner shows
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) recommend.findViewById(R.id.bbt_recommend_edittext)).setText("面料很舒服");
        recommend.findViewById(R.id.bbt_recommend_actionbar).findViewById(R.id.bbt_actionbar_right_layout1).performClick();
        waitFor(() -> stored("itemRecommends", me.userId).size() == 1);
        // stored matches on senderId, so this row is the one this user added.
        JsonObject row = stored("itemRecommends", me.userId).get(0);
        assertEquals("面料很舒服", row.get("describe").getAsString());
        assertEquals(1, row.getAsJsonArray("picList").size());
        // the photo's key is the one the upload service gave it
        assertTrue(row.getAsJsonArray("picList").get(0).getAsJsonObject().get("picName").getAsString().matches("f\\d+\\.png"));
        assertEquals("c1", row.get("colorId").getAsString());
        // The ratio 60 / 80 = 0.75 comes from the two sizes passed to addPhoto, and it is checked
        // to within 0.01.
        assertEquals(0.75, row.getAsJsonArray("picList").get(0).getAsJsonObject().get("w2hRatio").getAsDouble(), 0.01);
        run(500);
        // follow skips intents the recommend screen started earlier, such as the selector, and
        // asserts that the latest match is the success screen.
        follow(recommend, BBTRecommendSuccessActivity.class);
        assertEquals("item_recommend", lastIntent.getStringExtra("flag"));

        // the item's page knows it is recommended: its star bubble's recommend cancels it
        BBTSellItemActivity item = launch(BBTSellItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BBTSellItemActivity.class).putExtra("itemId", "1"));
        // The item's name must show before acting on the page, so that its data is in place.
        waitFor(() -> shows(item.getWindow().getDecorView(), "白色基础T恤"));
        // After onViewAction, the bubble is searched for in the content of the application's
        // latest popup window.
        item.onViewAction(item.getWindow().getDecorView(), 0, 0);
        run(100);
        StarBubbleView bubble = find(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), StarBubbleView.class);
        bubble.findViewById(R.id.bbt_sellitem_topdesc_recommend_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the cancel, and the user's itemRecommends rows must then
        // become empty.
        waitFor(() -> stored("itemRecommends", me.userId).isEmpty());
    }
}
