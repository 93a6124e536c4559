/*
 * Drives the profile screen of user 2 while signed in, as the follows records show, as user 1. The
 * test waits for the list to show a post, then taps the newest post and checks the detail screen
 * it starts. Next it unfollows and follows again, checking the server's follows records after each
 * tap, and finally switches to the recommends tab. openProfile builds the launch intent, and text
 * walks the view tree to find a tab label by its exact text.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A profile with its posts, recommends and boxes; follow and unfollow. */
public class OtherUserCenterTest extends AppTest {

    /**
     * The screen reads the user to show from the "userid" extra; SearchUserTest checks that a
     * search result passes the id under this same key.
     */
    private BBTOtherUserCenterActivity openProfile(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOtherUserCenterActivity.class);
        intent.putExtra("userid", userId);
        return launch(BBTOtherUserCenterActivity.class, intent);
    }

    /** The TextView under v whose text is exactly t (null if none). */
    private static View text(View v, String t) {
        // Depth-first and in child order, so when two views show the same text the one earlier in
        // layout order is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = text(((ViewGroup) v).getChildAt(i), t);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf that doesn't match, or for a group none of whose descendants match.
        return null;
    }

    @Test
    public void showsPostsRecommendsBoxesAndUnfollowsThenFollows() {
        signIn("13800000001");
        BBTOtherUserCenterActivity page = openProfile("2");
        View list = page.findViewById(R.id.bbt_otherscenter_listview);
        waitFor(() -> shows(list, "每天一套"));
        // posts: the newest (ml1) first, opening its detail page
        list.findViewById(R.id.bbt_post_item_image_layout1).performClick();
        Intent detail = nextStarted(page);
        assertEquals(BBTFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("ml1"));

        View cancel = page.findViewById(R.id.bbt_new_othercenter_layout_cancel_follow);
        View follow = page.findViewById(R.id.bbt_new_othercenter_btn_follow);
        // The follow already exists at the start, so the cancel control shows; the
        // unfollow-then-follow order below depends on that starting state.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        // The unfollow removes the stored row for this pair, so the query comes back empty.
        assertTrue(server.store.where("follows", "fromUserId", "1", "toUserId", "2").isEmpty());
        follow.performClick();
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        assertFalse(server.store.where("follows", "fromUserId", "1", "toUserId", "2").isEmpty());

        // recommends and boxes
        waitFor(() -> text(list, "推荐") != null);
        // text is called again because the wait's lambda only tests for the label and does not
        // hand back the view it found.
        text(list, "推荐").performClick();
        // A fixed pause lets the tab switch take effect, so the two checks below are plain asserts
        // rather than waits.
        run(300);
        assertTrue(shows(list, "夏天的衣橱"));
        assertTrue(shows(list, "¥199"));
    }
}
