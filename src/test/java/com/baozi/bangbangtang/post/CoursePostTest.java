/*
 * Builds a full course through the editing screens and checks what the server stores and what the
 * feed shows. Two photos are added to the media store. One becomes the cover through the
 * select-cover and cut screens, and both become steps in one multi-select pass. The test fills
 * each step's text by walking the recycler's positions, drags the first step's handle below the
 * second and posts, then expects the stored step order to be reversed. drag sends a down, ten
 * moves and an up to the list, with pauses between them.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEditTextWithCountView;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.post.course.BBTCourseCoverCutActivity;
import com.baozi.bangbangtang.post.course.BBTCourseSelectCoverActivity;
import com.baozi.bangbangtang.post.course.BBTEditCourseActivity;
import com.baozi.bangbangtang.post.course.CourseTipsDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** A course with a cut cover, two photo steps picked together, step texts, the steps reordered and a tip. */
public class CoursePostTest extends PostFlowTest {

    @Test
    public void courseWithCutCoverReorderedStepsAndTipReachesTheFeed() throws Exception {
        Store.User me = signIn("13800000043");
        BBTMainActivity main = openMain();
        DeviceMedia.addPhoto("s1.png", 60, 80, 0xffcc3355);
        DeviceMedia.addPhoto("s2.png", 60, 80, 0xff33cc55);
        BBTEditCourseActivity edit = launch(BBTEditCourseActivity.class);
        run(300);
        RecyclerView list = edit.findViewById(R.id.bbt_course_recycle_view);

        // the cover: one photo, cut to 750x560
        list.findViewById(R.id.bbt_course_cover_tips_layout).performClick();
        BBTCourseSelectCoverActivity cover = follow(edit, BBTCourseSelectCoverActivity.class);
        // Kept because lastIntent is overwritten by the next follow, and returnTo needs the intent
        // that started this screen.
        Intent coverIntent = lastIntent;
        GridView grid = cover.findViewById(R.id.bbt_course_select_photo_grid_view);
        // Two cells, one for each photo added above.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.bbt_item_most_select_photo_image_view).performClick();
        BBTCourseCoverCutActivity cut = follow(cover, BBTCourseCoverCutActivity.class);
        Intent cutIntent = lastIntent;
        cut.findViewById(R.id.bbt_actionbar_cover_photo_cut).findViewById(R.id.bbt_actionbar_right_layout1).performClick();
        // Results go back in the reverse of the opening order: the cut screen returns to the cover
        // screen, and the cover screen then returns to the editor.
        returnTo(cover, cutIntent, cut);
        returnTo(edit, coverIntent, cover);

        // both photos become steps at once
        list.findViewById(R.id.bbt_course_select_most_step_btn).performClick();
        BBTCourseSelectCoverActivity steps = follow(edit, BBTCourseSelectCoverActivity.class);
        Intent stepsIntent = lastIntent;
        GridView grid2 = steps.findViewById(R.id.bbt_course_select_photo_grid_view);
        waitFor(() -> grid2.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Tapping each cell's number badge selects both photos in grid order.
            grid2.getChildAt(i).findViewById(R.id.bbt_item_most_select_photo_num_text).performClick();
        }
        tap(drawn(() -> steps.findViewById(R.id.bbt_course_select_photo_title_next)));
        returnTo(edit, stepsIntent, steps);
        run(300);

        ((EditText) list.findViewById(R.id.bbt_course_name_edit_text)).setText("三分钟编发");
        ((EditText) list.findViewById(R.id.bbt_course_name_desc_text)).setText("上学前来得及");
        int step = 0;
        // Rows off screen have no view holder, so each position is scrolled to and laid out before
        // its step text field is looked up; rows without that field are skipped.
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            run(100);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
            EditText desc = row == null ? null : row.itemView.findViewById(R.id.bbt_course_step_desc_view);
            if (desc != null) {
                // Numbered in list order, so the first step gets 第1步 and the second gets 第2步.
                desc.setText("第" + (++step) + "步");
            }
        }
        // Exactly two rows carry a step text field, one for each picked photo.
        assertEquals(2, step);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(300);
        ((BBTEditTextWithCountView) list.findViewById(R.id.bbt_course_tip_edit_text)).editText.setText("头发微湿时更好编");

        // the steps reordered: "调整" shows the handles (the first time with the tips dialog), and the
        // first step's handle is dragged below the second
        list.findViewById(R.id.bbt_course_adjust_step_btn).performClick();
        run(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CourseTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        run(300);
        View first = list.findViewHolderForAdapterPosition(3).itemView;
        // Moves the finger by the dragged row's height plus 40 px, which takes it past the next
        // row when the two rows are the same height.
        drag(list, first.findViewById(R.id.bbt_course_step_adjust_btn), first.getHeight() + 40);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(300);
        View post = list.findViewById(R.id.bbt_course_post_course_btn);
        post.performClick();
        // Posting returns to the main screen straight away and the upload finishes later, so the
        // store is waited on next.
        assertEquals(BBTMainActivity.class.getName(), nextStarted(edit).getComponent().getClassName());

        waitFor(() -> stored("courses", me.userId).size() == 1);
        JsonObject course = stored("courses", me.userId).get(0);
        assertEquals("三分钟编发", course.get("title").getAsString());
        assertFalse(course.get("coverPicUrl").getAsString().isEmpty());
        JsonArray stepList = course.getAsJsonArray("stepList");
        assertEquals(2, stepList.size());
        // The order is reversed from the order typed, because the drag moved 第1步 below 第2步.
        assertEquals("第2步", stepList.get(0).getAsJsonObject().get("stepDesc").getAsString());
        assertEquals("第1步", stepList.get(1).getAsJsonObject().get("stepDesc").getAsString());
        assertEquals("头发微湿时更好编", course.get("tips").getAsString());
        // The step that was moved still has its photo uploaded.
        assertFalse(stepList.get(1).getAsJsonObject().get("fkey").getAsString().isEmpty());
        View feed = main.findViewById(R.id.bbt_layout_asynchronous_post).getRootView();
        waitFor(() -> shows(feed, "三分钟编发"));
    }

    /** A finger pressed on the handle, moved down by dy in steps, and lifted. */
    private void drag(RecyclerView list, View handle, float dy) {
        int[] at = new int[2];
        int[] base = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(base);
        // Centre of the handle relative to the list: window positions subtracted, plus half the
        // size. For example, a 40x40 handle at (300, 500) in a list at (0, 100) gives x = 320 and
        // y = 420.
        float x = at[0] - base[0] + handle.getWidth() / 2f;
        float y = at[1] - base[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Every event shares downTime t, so MotionEvent marks them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run(50);
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each dy/10 further; with dy = 140 the finger is at 14, 28, and so on up
            // to 140 px below the start.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            run(30);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // A longer pause after the lift lets the list finish reacting to the drop before the
        // caller scrolls.
        run(500);
    }
}
