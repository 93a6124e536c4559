package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newhomepage.BBTFirstFlagActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs B9 and B12: the feed tab, its likes and its want-to-try flags. */
public class FeedTabTest extends AppTest {

    private BBTMainActivity openFeed() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        waitFor(() -> main.findViewById(R.id.bbt_new_home_page_multi_look_item) != null);
        return main;
    }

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
        waitFor(() -> (next[0] = nextStarted(main)) != null && next[0].getComponent() != null);
        assertEquals(BBTFirstFlagActivity.class.getName(), next[0].getComponent().getClassName());
        run(1400);
        row(main, R.id.bbt_new_home_page_mulit_look_flag_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.store.where("flags", "userId", "1", "fromId", "ml1").isEmpty());
    }
}
