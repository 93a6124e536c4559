/*
 * Drives the look detail screen through the AppTest harness. Each test signs in, opens
 * BBTLookDetailActivity with look id "lk1" in its "id" extra and works the screen's views. It then
 * polls server.store until the request the screen sent shows up as a record. The cases are a like
 * plus a top-level comment, a reply to an existing comment, and one particular comment text that
 * must be stored with no alert dialog shown.
 */
package com.baozi.bangbangtang.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.web.WebPageTest;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The old look page, its like and its comments. */
public class LookDetailTest extends AppTest {

    /**
     * The like is checked only in the store: exactly one "likes" row for user "1", type "look" and
     * id "lk1". The comment is checked in the store and then on screen.
     */
    @Test
    public void lookPageLikesAndTakesAComment() throws Exception {
        // frames only as the clock moves on: the look's tag points pulse without end
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTLookDetailActivity.class).putExtra("id", "lk1");
        BBTLookDetailActivity page = launch(BBTLookDetailActivity.class, intent);
        // Waits until the decor view shows the loaded page's text, so the taps below act on a
        // bound page and not on the empty layout.
        waitFor(() -> shows(page.getWindow().getDecorView(), "今日穿搭"));

        page.findViewById(R.id.bbt_look_detail_likelook_layout).performClick();
        // The condition asks for exactly one matching row. If a second like row were written, the
        // count would move past 1 and the wait would not pass.
        waitFor(() -> server.store.where("likes", "userId", "1", "likeType", "look", "likeId", "lk1").size() == 1);

        page.findViewById(R.id.bbt_look_detail_add_comment).performClick();
        EditText input = (EditText) page.findViewById(R.id.bbt_lookdetail_edit_input);
        input.requestFocus();
        // Sets the current focus on the shadow so that page.getCurrentFocus() returns the input,
        // as it would after a real tap into the field.
        Shadows.shadowOf(page).setCurrentFocus(input);
        input.setText("好搭");
        page.findViewById(R.id.bbt_lookdetail_edit_button_send).performClick();
        // The store is checked before the screen, so a failure here means the send never reached
        // the store; a failure on the next line means it was stored but not shown.
        waitFor(() -> server.store.where("comments", "topicId", "lk1", "userId", "1").size() == 1);
        waitFor(() -> shows(page.getWindow().getDecorView(), "好搭"));
    }

    /** The user taps another's comment on lk1, types and sends: the stand-in stores a reply to that comment. */
    @Test
    public void tappedCommentTakesTheReply() {
        // An existing comment by user "3" on lk1. Its replyId is empty, which makes it a top-level
        // comment. It is added before launch so that the page's first load already contains it.
        JsonObject theirs = new JsonObject();
        theirs.addProperty("commentId", "cmt");
        theirs.addProperty("topicType", "look");
        theirs.addProperty("topicId", "lk1");
        theirs.addProperty("userId", "3");
        theirs.addProperty("replyId", "");
        theirs.addProperty("content", "这件外套是在哪家店买的呀？颜色好温柔，秋天配牛仔裤应该也很好看，求个链接，谢谢啦");
        theirs.addProperty("createTime", 1765060000);
        server.store.add("comments", theirs);
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTLookDetailActivity.class).putExtra("id", "lk1");
        BBTLookDetailActivity page = launch(BBTLookDetailActivity.class, intent);
        tap(drawn(() -> page.findViewById(R.id.bbt_look_detail_comment_text)));
        EditText input = (EditText) page.findViewById(R.id.bbt_lookdetail_edit_input);
        // The hint switches to reply mode for the tapped comment's author. The name it expects is
        // not part of the record built above.
        assertEquals("回复桃子:", input.getHint().toString());
        input.setText("优衣库的");
        tap(page.findViewById(R.id.bbt_lookdetail_edit_button_send));
        // The stored reply must carry replyId "cmt", the commentId of the comment that was tapped.
        waitFor(() -> server.store.where("comments", "topicId", "lk1", "userId", "1", "replyId", "cmt").size() == 1);
    }

    /** In a release build the text that opens the server-address dialog in a debug build is sent as a plain comment. */
    @Test
    public void serverAddressCommandIsAPlainCommentInARelease() {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTLookDetailActivity.class).putExtra("id", "lk1");
        BBTLookDetailActivity page = launch(BBTLookDetailActivity.class, intent);
        tap(drawn(() -> page.findViewById(R.id.bbt_look_detail_add_comment)));
        EditText input = (EditText) page.findViewById(R.id.bbt_lookdetail_edit_input);
        // The text is typed into the ordinary comment box and sent like any other comment.
        input.setText("wbczkslh");
        tap(drawn(() -> page.findViewById(R.id.bbt_lookdetail_edit_button_send)));
        waitFor(() -> server.store.where("comments", "topicId", "lk1", "userId", "1").size() == 1);
        // getLatestAlertDialog returns null only if no alert dialog was shown, so sending this
        // text must only store a comment.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
