/*
 * Checks that dragging in edit mode reorders followed brands and saves the new order. The test
 * adds a second follow for user 1 (brand "b2") next to "b1", then goes from the follow-brand
 * screen to my followed brands and turns on edit mode. It drags the first cell onto the second
 * with raw touch events and confirms. The store rows for user 1 are then expected to list "b2"
 * before "b1".
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.homepage.BBTFollowBrandActivity;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;

/** The followed brands, reordered by dragging in edit mode and saved through sortMyFollowBrand. */
public class FollowBrandOrderTest extends AppTest {

    @Test
    public void dragInEditModeSavesTheNewOrder() {
        // A second follow gives the grid two cells to swap.
        JsonObject second = new JsonObject();
        second.addProperty("userId", "1");
        second.addProperty("brandId", "b2");
        second.addProperty("sort", 2);
        server.store.add("brandFollows", second);
        signIn("13800000001");
        BBTFollowBrandActivity news = launch(BBTFollowBrandActivity.class);
        news.findViewById(R.id.bbt_actionbar_enter).performClick();
        // The enter button in the action bar starts BBTMyFollowBrandActivity, which the test
        // launches itself.
        Intent next = nextStarted(news);
        assertEquals(BBTMyFollowBrandActivity.class.getName(), next.getComponent().getClassName());
        BBTMyFollowBrandActivity mine = launch(BBTMyFollowBrandActivity.class, next);
        GridView grid = (GridView) mine.findViewById(R.id.bbt_my_follow_brand_browse);
        waitFor(() -> shows(grid, "森林小屋"));

        mine.findViewById(R.id.bbt_follow_brand_edit_btn).performClick();
        run(100);
        // The first two grid children are the cells to swap; getLeft and getTop are relative to
        // the grid, so the centres below are in the grid's own coordinates, as dispatchTouchEvent
        // on the grid expects.
        View first = grid.getChildAt(0);
        View target = grid.getChildAt(1);
        float x0 = first.getLeft() + first.getWidth() / 2f;
        float y0 = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The DOWN, MOVE and UP events share one downTime, so they form a single gesture; MOVE and
        // UP both land on the centre of the second cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        run(800); // a long press
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0));
        run(100);

        mine.findViewById(R.id.bbt_follow_brand_ok_btn).performClick();
        // Edit mode is left once the saved order is accepted, and the edit button reappears, so
        // the store is read only after that.
        waitFor(() -> mine.findViewById(R.id.bbt_follow_brand_edit_btn).getVisibility() == View.VISIBLE);
        List<JsonObject> order = server.store.where("brandFollows", "userId", "1");
        // After the drag, the saved rows are expected in the order "b2" and then "b1".
        assertEquals("b2", order.get(0).get("brandId").getAsString());
        assertEquals("b1", order.get(1).get("brandId").getAsString());
    }
}
