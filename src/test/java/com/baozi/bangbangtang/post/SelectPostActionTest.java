/*
 * Checks the post chooser. When signed in, the chooser starts the good-item post with the flag id
 * it was given and starts the course editor. Through a sheet dialog it starts either the
 * multi-photo picker or the video picker, each with the same flag. When signed out, a course tap
 * starts login instead. The chooser is launched fresh from the same intent before each choice, so
 * each nextStarted reads only what that choice started. clickText and findText are shared helpers,
 * also used by the multi-photo test, that click a visible text through its clickable host.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.post.course.BBTEditCourseActivity;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemPostActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTMostSelectPhotoActivity;
import com.baozi.bangbangtang.post.video.BBTVideoSelectActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Choose what to post (review, course, photo or video through the sheet), login gated. */
public class SelectPostActionTest extends AppTest {

    @Test
    public void chooserOpensEachKindOfPostWithTheFlag() {
        signIn("13800000015");
        // the feed's answer enables the review post; its camera button opens the chooser
        BBTMainActivity main = launch(BBTMainActivity.class);
        // The camera button is clicked only after the settings store reports that review looks are
        // enabled, which the feed's answer sets.
        waitFor(() -> !SettingsStore.getInstance().isDisableReviewLook());
        main.findViewById(R.id.bbt_actionbar_new_home_page).findViewById(R.id.bbt_actionbar_right_btn2).performClick();
        run(300);
        // Main's own intent is reused, with f9 added as the flag id, to launch the chooser the way
        // Android would.
        Intent in = nextStarted(main);
        assertEquals(BBTSelectPostActionActivity.class.getName(), in.getComponent().getClassName());
        in.putExtra(BBTSelectPostActionActivity.DATA_FLAG_ID_KEY, "f9");
        BBTSelectPostActionActivity chooser = launch(BBTSelectPostActionActivity.class, in);
        chooser.findViewById(R.id.bbt_select_post_action_gooditem_layout).performClick();
        Intent next = nextStarted(chooser);
        assertEquals(BBTGoodItemPostActivity.class.getName(), next.getComponent().getClassName());
        // The good-item screen reads the flag under its FLAG_ID_KEY, while the photo and video
        // screens below read it as FLAG_ID.
        assertEquals("f9", next.getStringExtra(BBTGoodItemPostActivity.FLAG_ID_KEY));

        // A new chooser for each choice keeps nextStarted from returning an intent left over by
        // the previous choice.
        chooser = launch(BBTSelectPostActionActivity.class, in);
        chooser.findViewById(R.id.bbt_select_post_action_course_layout).performClick();
        assertEquals(BBTEditCourseActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());

        for (String kind : new String[] {"图片", "视频"}) {
            chooser = launch(BBTSelectPostActionActivity.class, in);
            // The video layout opens a SelectSheetDialog, and each pass of the loop picks one of
            // its entries by its text.
            chooser.findViewById(R.id.bbt_select_post_action_video_layout).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof SelectSheetDialog);
            clickText(sheet.getWindow().getDecorView(), kind);
            next = nextStarted(chooser);
            // 图片 must lead to the multi-photo picker and 视频 to the video picker.
            assertEquals(kind.equals("图片") ? BBTMostSelectPhotoActivity.class.getName()
                    : BBTVideoSelectActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("f9", next.getStringExtra("FLAG_ID"));
        }
    }

    @Test
    public void signedOutChooserOpensLogin() {
        // Without signIn, the course choice is expected to start login instead of the editor.
        BBTSelectPostActionActivity chooser = launch(BBTSelectPostActionActivity.class);
        chooser.findViewById(R.id.bbt_select_post_action_course_layout).performClick();
        assertEquals(BBTLoginActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
    }

    /** Clicks the visible TextView under this view that shows exactly the text, as a finger would (its clickable host). */
    public static void clickText(android.view.View v, String text) {
        // Fails at once when no visible TextView shows exactly this text.
        android.view.View found = findText(v, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs to the nearest ancestor that has a click listener, the way a touch on a label
        // reaches its row. If no ancestor has one, the topmost view reached is clicked.
        while (!found.hasOnClickListeners() && found.getParent() instanceof android.view.View) {
            found = (android.view.View) found.getParent();
        }
        found.performClick();
    }

    static android.view.View findText(android.view.View v, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, so text inside a hidden container
        // is never matched.
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        // The whole text must be equal, and any TextView subclass, such as a Button, also matches.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // The search is depth first in child order, so when a text appears twice, the first
            // one in tree order wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
