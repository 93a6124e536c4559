package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.homepage.BBTFollowBrandActivity;
import com.baozi.bangbangtang.homepage.BBTFullScreenVideoActivity;
import com.baozi.bangbangtang.mall.MallPagesTest;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mall tab, its sub-tabs, likes, follows and comments. */
public class MallTabTest extends AppTest {

    @Test
    public void recommendTabLikeAndComment() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(500);
        main.findViewById(R.id.bbt_tab_main_2).performClick();
        waitFor(() -> main.findViewById(R.id.bbt_feedbanner_live_listview) != null
                && shows(main.findViewById(R.id.bbt_feedbanner_live_listview), "白色基础T恤"));
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bbt_custom_bar_layout_content);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        ListView list = (ListView) main.findViewById(R.id.bbt_home_page_listview);
        waitFor(() -> main.findViewById(R.id.bbt_item_recommend_view) != null || selectAndFind(list));
        View row = main.findViewById(R.id.bbt_item_recommend_view);
        assertTrue(shows(row, "百搭不出错"));

        row.findViewById(R.id.bbt_item_recommend_like_btn).performClick();
        waitFor(() -> server.store.where("likes", "userId", "1", "likeType", "itemRecommend", "likeId", "r1").size() == 1);

        row.findViewById(R.id.bbt_add_comment).performClick();
        run(200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bbt_homepage_edit_layout).getVisibility());
        ((EditText) main.findViewById(R.id.bbt_homepage_edit_input)).setText("好看");
        main.findViewById(R.id.bbt_homepage_edit_button_send).performClick();
        waitFor(() -> server.store.where("comments", "topicId", "r1", "userId", "1").size() == 1);
        waitFor(() -> shows(row, "好看"));
    }

    @Test
    public void brandNewsOpensFromTheMallTab() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(500);
        main.findViewById(R.id.bbt_tab_main_2).performClick();
        waitFor(() -> main.findViewById(R.id.bbt_feed_follow_brand_layout) != null
                && main.findViewById(R.id.bbt_feed_follow_brand_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.bbt_feed_follow_brand_layout).performClick();
        Intent next = nextStarted(main);
        assertEquals(BBTFollowBrandActivity.class.getName(), next.getComponent().getClassName());
        BBTFollowBrandActivity news = launch(BBTFollowBrandActivity.class, next);
        waitFor(() -> shows(news.getWindow().getDecorView(), "糖果家上新两款"));
    }

    @Test
    public void recommendTabFollowsTheSenderAndDeletesOwnComment() {
        JsonObject mine = new JsonObject();
        mine.addProperty("commentId", "cmx");
        mine.addProperty("topicType", "itemRecommend");
        mine.addProperty("topicId", "r1");
        mine.addProperty("userId", "1");
        mine.addProperty("replyId", "");
        mine.addProperty("content", "我的评论");
        mine.addProperty("createTime", 1765060000);
        server.store.add("comments", mine);
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(500);
        main.findViewById(R.id.bbt_tab_main_2).performClick();
        waitFor(() -> main.findViewById(R.id.bbt_custom_bar_layout_content) != null);
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bbt_custom_bar_layout_content);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        ListView list = (ListView) main.findViewById(R.id.bbt_home_page_listview);
        waitFor(() -> main.findViewById(R.id.bbt_item_recommend_view) != null || selectAndFind(list));
        View row = main.findViewById(R.id.bbt_item_recommend_view);

        row.findViewById(R.id.bbt_new_user_header_right_button1).performClick();
        waitFor(() -> server.store.where("follows", "fromUserId", "1", "toUserId", "3").size() == 1);

        View comment = null;
        for (int id : new int[] {R.id.bbt_comment_text1, R.id.bbt_comment_text2, R.id.bbt_comment_text3}) {
            comment = shows(row.findViewById(id), "我的评论") ? row.findViewById(id) : comment;
        }
        comment.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.store.find("comments", "commentId", "cmx") == null);
        waitFor(() -> !shows(row, "我的评论"));
    }

    @Test
    public void headerShowsTheGroupItemsDiscountListAndDoubleBanner() {
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(500);
        tap(main.findViewById(R.id.bbt_tab_main_2));
        waitFor(() -> main.findViewById(R.id.bbt_feedbanner_live_list_g_layout) != null
                && shows(main.findViewById(R.id.bbt_feedbanner_live_list_g_layout), "高腰牛仔裤"));
        assertTrue(main.findViewById(R.id.bbt_header_discount_main_layout).isShown());
        assertTrue(main.findViewById(R.id.bbt_header_doublebanner_layout).isShown());
    }

    @Test
    public void itemTabVideoPlaysAndOpensTheFullScreenPlayer() {
        giveRecommendAVideo();
        BBTMainActivity main = launch(BBTMainActivity.class);
        ListView list = openItemTab(main);
        waitFor(() -> main.findViewById(R.id.bbt_item_recommend_view) != null || selectAndFind(list));
        ViewGroup pics = (ViewGroup) main.findViewById(R.id.bbt_item_recommend_view).findViewById(R.id.bbt_item_recommend_listview);
        View cell = pics.getChildAt(1).findViewById(R.id.bbt_item_recommend_list_video_view);
        playThenTapVideo(cell);
        run(1000);
        Intent next = nextStarted(main);
        assertEquals(BBTFullScreenVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachRecommendationShowsOnlyItsOwnComments() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        ListView list = openItemTab(main);
        comment(main, recommendRow(list, "显瘦"), "好穿");
        comment(main, recommendRow(list, "百搭不出错"), "好看");
        assertFalse(shows(recommendRow(list, "显瘦"), "好看"));
        assertFalse(shows(recommendRow(list, "百搭不出错"), "好穿"));
    }

    /** The user taps the row's comment button, types the comment, sends it and sees it in the list. */
    private void comment(BBTMainActivity main, View row, String text) {
        tap(row.findViewById(R.id.bbt_add_comment));
        ((EditText) drawn(() -> main.findViewById(R.id.bbt_homepage_edit_input))).setText(text);
        run(1500); // typing takes a moment (the send button takes one tap in 1.3 s)
        tap(main.findViewById(R.id.bbt_homepage_edit_button_send));
        waitFor(() -> shows(main.findViewById(R.id.bbt_home_page_listview), text));
    }

    /** The row of this recommendation, its comment button seen whole; the finger drags the list up until it is. */
    private View recommendRow(ListView list, String describe) {
        View[] row = new View[1];
        Rect seen = new Rect();
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View add = list.getChildAt(i).findViewById(R.id.bbt_add_comment);
                if (add != null && shows(list.getChildAt(i), describe) && add.isShown()
                        && add.getGlobalVisibleRect(seen) && seen.height() == add.getHeight()) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            drag(list, -200);
            return false;
        });
        return row[0];
    }

    /** A finger on the list moves by dy, stops and lifts. */
    private void drag(ListView list, int dy) {
        int[] xy = new int[2];
        list.getLocationInWindow(xy);
        float x = xy[0] + list.getWidth() / 2f;
        float y = xy[1] + list.getHeight() / 2f;
        View root = list.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
        run(200);
    }

    /** The user opens the mall tab and its 单品 sub-tab; the mall list. */
    private ListView openItemTab(BBTMainActivity main) {
        run(500);
        tap(main.findViewById(R.id.bbt_tab_main_2));
        waitFor(() -> main.findViewById(R.id.bbt_home_page_listview) != null);
        ListView list = (ListView) main.findViewById(R.id.bbt_home_page_listview);
        tap(itemTab(list));
        return list;
    }

    /** The 单品 tab of the bar the user sees once the mall list is scrolled to its sub-tabs. */
    private View itemTab(ListView list) {
        View[] tab = new View[1];
        waitFor(() -> (tab[0] = MallPagesTest.shown(list, "单品")) != null || selectAndFind(list));
        run(100);
        return tab[0];
    }

    private boolean selectAndFind(ListView list) {
        list.setSelection(list.getHeaderViewsCount() - 1);
        return false;
    }
}
