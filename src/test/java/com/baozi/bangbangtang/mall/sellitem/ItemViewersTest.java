/*
 * Drives the page of item "1" and follows two taps into full-screen viewers. A picture in the top
 * pager starts BBTZoomImageActivity, and a video in a related recommend starts
 * BBTFullScreenVideoActivity. Each test takes the intent the item page started, launches that
 * screen itself, and checks that a tap closes it; the zoom screen must also close with RESULT_OK.
 * openItem is the setup both tests share, and scrollOn is used only inside the video test's wait
 * condition.
 */
package com.baozi.bangbangtang.mall.sellitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.homepage.BBTFullScreenVideoActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The full-screen viewers of an item's page: its pictures zoomed, a related recommend's video. */
public class ItemViewersTest extends AppTest {

    /**
     * Returns only once the page shows the price "¥59", so later lookups find a filled page rather
     * than an empty layout.
     */
    private BBTSellItemActivity openItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTSellItemActivity.class);
        intent.putExtra(BBTSellItemActivity.EXTRA_ITEM_ID, "1");
        BBTSellItemActivity a = launch(BBTSellItemActivity.class, intent);
        waitFor(() -> shows(a.getWindow().getDecorView(), "¥59"));
        return a;
    }

    @Test
    public void pictureOpensTheZoomViewerWhichReturnsTheTappedPage() {
        BBTSellItemActivity item = openItem();
        ViewPager pager = (ViewPager) item.findViewById(R.id.bbt_sellitem_topdesc_pagectl_view);
        // The pager's first child is a page layout, and its first child is the picture that takes
        // the tap.
        tap(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
        run(300);
        // Robolectric records started activities instead of running them, so the test reads the
        // intent here and launches the next screen itself.
        Intent next = nextStarted(item);
        assertEquals(BBTZoomImageActivity.class.getName(), next.getComponent().getClassName());
        BBTZoomImageActivity zoom = launch(BBTZoomImageActivity.class, next);
        // Two indicator children means the zoom screen received both of the item's pictures.
        assertEquals(2, ((LinearLayout) zoom.findViewById(R.id.bbt_zoomimage_layout_indicator)).getChildCount());
        ViewPager pages = (ViewPager) zoom.findViewById(R.id.bbt_zoomimage_zoomviewpager);
        run(200);
        tap(pages.getChildAt(0));
        run(500);
        assertTrue(zoom.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(zoom).getResultCode());
    }

    @Test
    public void relatedRecommendVideoOpensTheFullScreenPlayer() {
        giveRecommendAVideo();
        BBTSellItemActivity item = openItem();
        ListView list = (ListView) item.findViewById(R.id.bbt_sellitem_listview);
        // A one-element array lets the lambda store the found view, because a lambda can only
        // capture effectively final locals.
        View[] player = new View[1];
        // If the player is not laid out yet, scrollOn moves the list past its last visible row and
        // the condition stays false, so each wait round scrolls further until the row appears.
        waitFor(() -> (player[0] = item.findViewById(R.id.bbt_crop_horizon_video_view)) != null
                || scrollOn(list));
        // Selecting the player's row brings it into view, so the later tap reaches the video.
        list.setSelection(list.getPositionForView(player[0]));
        run(200);
        playThenTapVideo(item.getWindow().getDecorView());
        run(300);
        Intent next = nextStarted(item);
        assertEquals(BBTFullScreenVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("video_url").endsWith("/upload/video-vl1.mp4"));
        BBTFullScreenVideoActivity full = launch(BBTFullScreenVideoActivity.class, next);
        run(1400);
        tap(full.findViewById(R.id.bbt_full_screen_video_click_layout));
        assertTrue(full.isFinishing());
    }

    /**
     * Always returns false, so inside the || it only scrolls and never ends the wait by itself.
     */
    private static boolean scrollOn(ListView list) {
        list.setSelection(list.getLastVisiblePosition() + 1);
        return false;
    }
}
