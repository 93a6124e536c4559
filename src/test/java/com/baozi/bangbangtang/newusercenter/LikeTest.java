/*
 * Adds a like by user 1 for item "5", in the shape the item page's heart stores, then opens the
 * liked list. Only that item should show, and tapping its row should start BBTSellItemActivity
 * with "itemId" "5".
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.google.gson.JsonObject;
import org.junit.Test;

/** The liked items, each opening its item page. */
public class LikeTest extends AppTest {

    @Test
    public void listsLikedItemsAndOpensOne() {
        signIn("13800000001");
        // user 1 liked item 5 (as the heart on its item page stores it)
        JsonObject like = new JsonObject();
        like.addProperty("storeId", server.store.newId());
        like.addProperty("userId", "1");
        like.addProperty("likeType", "sellItem");
        like.addProperty("likeId", "5");
        like.addProperty("time", server.store.now());
        server.store.add("likes", like);

        BBTLikeActivity page = launch(BBTLikeActivity.class);
        ViewGroup list = page.findViewById(R.id.bbt_like_listview);
        waitFor(() -> shows(list, "轻便运动鞋"));
        // User 1 has not liked item "1", so its title must be absent.
        assertFalse(shows(list, "白色基础T恤"));
        // Finds the first product layout, then climbs to the list's direct child, which is the row
        // whose click should open the item.
        View row = list.findViewById(R.id.bbt_usercenter_mylike_layout_product);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent item = nextStarted(page);
        assertEquals(BBTSellItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("5", item.getStringExtra("itemId"));
    }
}
