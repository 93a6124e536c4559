/*
 * Checks the release menu opened from the action bar of the main screen. choose opens the menu,
 * taps one option and returns the class name of the activity it started, so each option is tied to
 * one screen. A like on sell item "1" is stored first so the recommend guide's liked list has an
 * entry. The test then follows guide, item list and item page, checking the extras passed at each
 * hop.
 */
package com.baozi.bangbangtang.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.ReleaseMenuDialog;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.post.SelectPostActionTest;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** The mall tab's release menu: recommend a liked item, an item not in the mall, an album. */
public class ReleaseMenuTest extends AppTest {

    /**
     * Each call clicks the action bar button again and reads the newest dialog, so the three calls
     * below can run one after another on the same main screen. The run calls let the dialog and
     * then the started intent appear before they are read.
     */
    private String choose(BBTMainActivity main, int option) {
        main.findViewById(R.id.bbt_actionbar_home_page).findViewById(R.id.bbt_actionbar_right_btn2).performClick();
        run(100);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Fails here if the button opened some other dialog, before the option lookup could fail
        // less clearly.
        assertTrue(menu instanceof ReleaseMenuDialog);
        menu.findViewById(option).performClick();
        run(500);
        Intent next = nextStarted(main);
        return next.getComponent().getClassName();
    }

    @Test
    public void menuOpensEachReleaseAndLikedItemLeadsToItsPage() {
        Store.User me = signIn("13800000047");
        // The like is written under the store's lock, with an id from newId, as a "likes" row of
        // likeType "sellItem" for item "1".
        synchronized (server.store) {
            JsonObject like = new JsonObject();
            like.addProperty("storeId", server.store.newId());
            like.addProperty("userId", me.userId);
            like.addProperty("likeType", "sellItem");
            like.addProperty("likeId", "1");
            server.store.add("likes", like);
        }
        BBTMainActivity main = launch(BBTMainActivity.class);
        // Switches to tab 2 and lets it settle, so the action bar button that choose taps is in
        // place.
        main.findViewById(R.id.bbt_tab_main_2).performClick();
        run(500);
        assertEquals(BBTReleaseUnknowItemActivity.class.getName(), choose(main, R.id.bbt_home_page_user_item_layout));
        assertEquals(BBTItemBoxGuideActivity.class.getName(), choose(main, R.id.bbt_home_page_relase_menu_album_layout));
        assertEquals(BBTItemRecommendGuideActivity.class.getName(), choose(main, R.id.bbt_home_page_release_item_layout));

        // The guide is launched directly with activity_type "recommend", not from the intent that
        // choose observed.
        BBTItemRecommendGuideActivity guide = launch(BBTItemRecommendGuideActivity.class,
                new Intent(main, BBTItemRecommendGuideActivity.class).putExtra("activity_type", "recommend"));
        guide.findViewById(R.id.bbt_recommend_guide_like_layout).performClick();
        run(500);
        Intent listIntent = nextStarted(guide);
        assertEquals("like", listIntent.getStringExtra("flag"));
        // Launched with the intent the guide started, so the list gets exactly the extras checked
        // above.
        BBTGuideItemListActivity list = launch(BBTGuideItemListActivity.class, listIntent);
        View items = list.findViewById(R.id.bbt_guide_item_gridview);
        waitFor(() -> shows(items, "糖果家"));
        SelectPostActionTest.clickText(items, "糖果家");
        Intent item = nextStarted(list);
        assertEquals(BBTSellItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1", item.getStringExtra("itemId"));
        // getBooleanExtra defaults to false here, so this passes only if the list put
        // recommend_tip true.
        assertTrue(item.getBooleanExtra("recommend_tip", false));
    }
}
