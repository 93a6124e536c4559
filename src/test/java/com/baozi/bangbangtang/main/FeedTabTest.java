/*
 * Exercises the feed list on the main screen after signing in. openFeed waits until a multi-look
 * row exists, row finds a view inside the first such row, and likes counts a user's "likes" rows
 * for a post. Most tests act on post "ml1" and then check server.store (likes, flags, follows,
 * removed multiLooks) or the intent started next. Others cover the footer's paging, the looping
 * banner pager and the two image viewers.
 */
package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.newhomepage.BBTFirstFlagActivity;
import com.baozi.bangbangtang.newhomepage.BBTLargeImageActivity;
import com.baozi.bangbangtang.newhomepage.BBTMediaListPreviewActivity;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.web.BBTWebViewActivity;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The feed tab, its likes, follows, deletes, pages, links and want-to-try flags. */
public class FeedTabTest extends AppTest {

    private BBTMainActivity openFeed() {
        return openFeed("13800000001");
    }

    /**
     * The mobile number picks the user: "13800000003" is someone else who follows the author, and
     * "13800000002" is the author of ml1 (user "2"), who can delete it.
     */
    private BBTMainActivity openFeed(String mobile) {
        signIn(mobile);
        BBTMainActivity main = launch(BBTMainActivity.class);
        waitFor(() -> main.findViewById(R.id.bbt_new_home_page_multi_look_item) != null);
        return main;
    }

    /**
     * Searches only under the first view with the multi-look item id, so every lookup targets the
     * same first multi-look row.
     */
    private View row(BBTMainActivity main, int id) {
        return main.findViewById(R.id.bbt_new_home_page_multi_look_item).findViewById(id);
    }

    private int likes(String userId, String postId) {
        return server.store.where("likes", "userId", userId, "likeId", postId).size();
    }

    @Test
    public void likeThenUnlikeAFeedRow() {
        BBTMainActivity main = openFeed();
        assertTrue(shows(main.findViewById(R.id.bbt_list_view_new_home_page), "周末出游穿搭"));
        row(main, R.id.bbt_like_and_comment_like_layout).performClick();
        waitFor(() -> likes("1", "ml1") == 1);
        run(1400);
        row(main, R.id.bbt_like_and_comment_like_layout).performClick();
        waitFor(() -> likes("1", "ml1") == 0);
    }

    @Test
    public void flagOpensFirstFlagOverlayAndUnflagRemovesIt() {
        BBTMainActivity main = openFeed();
        row(main, R.id.bbt_new_home_page_mulit_look_flag_view).performClick();
        waitFor(() -> server.store.where("flags", "userId", "1", "fromId", "ml1").size() == 1);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it saw. Polling continues
        // until a started intent with a component appears, because the overlay is opened only
        // after the flag request returns.
        waitFor(() -> (next[0] = nextStarted(main)) != null && next[0].getComponent() != null);
        assertEquals(BBTFirstFlagActivity.class.getName(), next[0].getComponent().getClassName());
        run(1400);
        row(main, R.id.bbt_new_home_page_mulit_look_flag_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.store.where("flags", "userId", "1", "fromId", "ml1").isEmpty());
    }

    @Test
    public void rowMenuFollowsTheAuthor() {
        BBTMainActivity main = openFeed("13800000003");
        row(main, R.id.bbt_new_user_menu_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bbt_new_home_page_menu_follow_btn).performClick();
        // The follow goes from user "3" to the post's author, user "2".
        waitFor(() -> server.store.where("follows", "fromUserId", "3", "toUserId", "2").size() == 1);
        run(1400);
        row(main, R.id.bbt_new_user_menu_view).performClick();
        // The follow button in the reopened menu now carries the text for undoing the follow.
        assertTrue(shows(ShadowDialog.getLatestDialog().findViewById(R.id.bbt_new_home_page_menu_follow_btn), "取消关注"));
    }

    @Test
    public void rowMenuDeletesOwnPost() {
        BBTMainActivity main = openFeed("13800000002");
        row(main, R.id.bbt_new_user_menu_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bbt_new_home_page_menu_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // find returns null once the post has been removed from the store.
        waitFor(() -> server.store.find("multiLooks", "multiLookId", "ml1") == null);
        waitFor(() -> !shows(main.findViewById(R.id.bbt_list_view_new_home_page), "周末出游穿搭"));
    }

    @Test
    public void footerLoadsTheNextPage() {
        // Adds ten copies of ml2 with distinct ids, sort ids and descriptions, so the feed has
        // more rows than its first page. For example, i = 0 gives "mx0" with sortId "90", and i =
        // 9 gives "mx9" with "81".
        for (int i = 0; i < 10; i++) {
            // deepCopy keeps ml2 itself unchanged when the copy's properties are overwritten.
            JsonObject look = server.store.find("multiLooks", "multiLookId", "ml2").deepCopy();
            look.addProperty("multiLookId", "mx" + i);
            look.addProperty("sortId", String.valueOf(90 - i));
            look.addProperty("multiLookDesc", "第" + i + "套");
            server.store.add("multiLooks", look);
        }
        BBTMainActivity main = openFeed();
        ListView list = (ListView) main.findViewById(R.id.bbt_list_view_new_home_page);
        int count = list.getAdapter().getCount();
        // Selecting the last adapter position brings the footer on screen, and run(100) lays it
        // out, so the last child is the footer.
        list.setSelection(count - 1);
        run(100);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(shows(footer, "查看更多"));
        ((ViewGroup) footer).getChildAt(0).performClick();
        // A tap on the footer's first child must add exactly five rows to the adapter.
        waitFor(() -> list.getAdapter().getCount() == count + 5);
    }

    /** With two banners, one swipe on: the looping pager keeps a page of its own on each side of the one shown. */
    @Test
    public void twoBannersKeepAPageOnEachSideAfterASwipe() {
        // A second banner with place "feed", so the pager has two real pages.
        JsonObject second = new JsonObject();
        second.addProperty("picName", "feed-banner-2");
        second.addProperty("picUrl", "/pic/feed-banner-1.png");
        second.addProperty("w2hRatio", 2.5);
        second.addProperty("uri", "openvc://?vc=sellitemvc&itemid=2");
        second.addProperty("place", "feed");
        server.store.add("banners", second);
        BBTMainActivity main = openFeed();
        ViewPager banner = (ViewPager) main.findViewById(R.id.bbt_new_banner_pagecontrol_viewpager);
        int[] xy = new int[2];
        drawn(() -> banner).getLocationInWindow(xy);
        // The drag starts at 80% of the pager's width, at mid height. Five moves go 12% further
        // left each, and the up event lands 60% left of the start. For a width of 1000 that is
        // down at 800, moves at 680, 560, 440, 320 and 200, and up at 200.
        float x = xy[0] + banner.getWidth() * 0.8f;
        float y = xy[1] + banner.getHeight() / 2f;
        // Events are sent to the root view so they reach the pager through normal dispatch.
        View root = banner.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - banner.getWidth() * 0.12f * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - banner.getWidth() * 0.6f, y, 0));
        // the screen's frames carry the pager's scroll on to the next page, which gets its neighbours
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fifty draws with 20 ms runs give about a second of frames for the scroll to settle.
        for (int i = 0; i < 50; i++) {
            root.draw(new Canvas(frame));
            run(20);
        }
        assertEquals(1, banner.getCurrentItem());
        // Three children: the page shown at index 1 plus one page on each side.
        assertEquals(3, banner.getChildCount());
    }

    @Test
    public void bannerTagAndAuthorOpenTheirPages() {
        BBTMainActivity main = openFeed();
        ViewPager banner = (ViewPager) main.findViewById(R.id.bbt_new_banner_pagecontrol_viewpager);
        banner.getChildAt(0).performClick();
        assertEquals(BBTSellItemActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        row(main, R.id.bbt_new_home_page_mulit_look_activity_text).performClick();
        Intent tag = nextStarted(main);
        assertEquals(BBTWebViewActivity.class.getName(), tag.getComponent().getClassName());
        // The tag page URL must end with the encoded tag path.
        assertTrue(tag.getStringExtra("url").endsWith("/m/uiforum/tag?tag=%E6%99%92%E5%87%BA%E5%A5%BD%E8%BA%AB%E6%9D%90"));

        row(main, R.id.bbt_new_user_layout).performClick();
        Intent author = nextStarted(main);
        assertEquals(BBTOtherUserCenterActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("userid"));
    }

    @Test
    public void pictureOpensTheLargeImageViewerAndItsDetailLink() {
        BBTMainActivity main = openFeed();
        row(main, R.id.bbt_multi_two_look_image_2).performClick();
        Intent next = nextStarted(main);
        assertEquals(BBTLargeImageActivity.class.getName(), next.getComponent().getClassName());
        BBTLargeImageActivity viewer = launch(BBTLargeImageActivity.class, next);
        // The second of two images was tapped, so the viewer shows index "2/2".
        assertTrue(shows(viewer.findViewById(R.id.bbt_large_image_zoom_index_text), "2/2"));
        viewer.findViewById(R.id.bbt_large_image_zoom_detail_text).performClick();
        Intent detail = nextStarted(viewer);
        assertEquals(BBTFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("ml1"));
    }

    @Test
    public void reviewPhotoOpensTheMediaPreviewAndItsDetailLink() {
        BBTMainActivity main = openFeed();
        ListView list = (ListView) main.findViewById(R.id.bbt_list_view_new_home_page);
        // Scrolls near the end so the review row (detail URL ending "rl1") is among the laid-out
        // children that reviewPhoto searches.
        list.setSelection(list.getAdapter().getCount() - 2);
        View[] photo = new View[1];
        waitFor(() -> (photo[0] = reviewPhoto(list)) != null);
        photo[0].performClick();
        Intent next = nextStarted(main);
        assertEquals(BBTMediaListPreviewActivity.class.getName(), next.getComponent().getClassName());
        BBTMediaListPreviewActivity viewer = launch(BBTMediaListPreviewActivity.class, next);
        // The preview pager holds a single page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.bbt_medialist_preview_viewpager)).getAdapter().getCount());
        viewer.findViewById(R.id.bbt_medialist_preview_detail_text).performClick();
        Intent detail = nextStarted(viewer);
        assertEquals(BBTFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("rl1"));
    }

    /** The photo of the review row on screen (each row holds every kind of item view, the others gone). */
    private static View reviewPhoto(ListView list) {
        // Searches only the laid-out children and returns null until the review row is among them,
        // which is why the caller polls.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(R.id.bbt_new_home_page_gooditem_item);
            // Each row holds every item view, so only a visible good-item view marks the review
            // row.
            if (item != null && item.getVisibility() == View.VISIBLE) {
                return item.findViewById(R.id.bbt_gooditem_one_image_bg);
            }
        }
        return null;
    }
}
