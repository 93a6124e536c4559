/*
 * Drives a two-photo post from start to end: the photo picker, the point screen, the point editor
 * with its item chooser, and then the comment and topic screens. It then checks the multiLooks row
 * in the server store and the main screen's feed. Each child screen is opened with follow or
 * followWhenStarted, and both set lastIntent. The test copies that intent into a local at once,
 * because a later follow overwrites it and returnTo needs the exact intent the parent started. The
 * main screen is opened before posting so that its feed can be checked once the post has been
 * sent.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTAddCommentActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTMostPhotoPointActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTMostPhotoPointEditActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTMostSelectPhotoActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTTopicSelectActivity;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import server.Store;

/** A multi-photo look from the device's photos, with a tag point (a liked item) and a topic. */
public class MultiPhotoPostTest extends PostFlowTest {

    @Test
    public void twoPhotosWithABrandPointAndATopicReachTheFeed() throws Exception {
        Store.User me = signIn("13800000041");
        BBTMainActivity main = openMain();
        // Two device photos are added so that the picker grid holds exactly the two cells the wait
        // below requires.
        DeviceMedia.addPhoto("a.png", 60, 80, 0xffcc3355);
        DeviceMedia.addPhoto("b.png", 80, 60, 0xff3355cc);
        // The liked item 5 is what the item chooser's liked list must show as 海风. The posted point
        // must later carry itemId 5 and that same text.
        likeItem(me, "5");

        BBTMostSelectPhotoActivity picker = launch(BBTMostSelectPhotoActivity.class);
        GridView grid = picker.findViewById(R.id.bbt_most_select_photo_grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        // Clicking each cell's number badge in turn selects both photos, so the next button's
        // count reads 完成(2).
        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).findViewById(R.id.bbt_item_most_select_photo_num_text).performClick();
            run(50);
        }
        assertEquals("完成(2)", picker.nextButton.getText().toString());
        tap(drawn(() -> picker.nextButton));
        BBTMostPhotoPointActivity points = follow(picker, BBTMostPhotoPointActivity.class);

        // a tap on the first photo opens the point editor; the item comes from the liked items
        tap(find(points.findViewById(R.id.bbt_most_photo_point_view_pager), BBTPointContainerLayout.class), 50, 60);
        run(300);
        // The point editor's intent is kept in editIntent because the item chooser's follow below
        // replaces lastIntent. The confirm step at the end needs the editor's own intent.
        BBTMostPhotoPointEditActivity edit = follow(points, BBTMostPhotoPointEditActivity.class);
        Intent editIntent = lastIntent;
        tap(edit.findViewById(R.id.bbt_most_photo_edit_point_commodity_layout));
        // followWhenStarted waits until the editor has started something and passes over intents
        // with no component, instead of reading the next started intent at once.
        BBTNewSelectCommoditAcitvity items = followWhenStarted(edit, BBTNewSelectCommoditAcitvity.class);
        Intent itemsIntent = lastIntent;
        tap(items.findViewById(R.id.bbt_new_select_commodit_like_layout));
        View liked = items.findViewById(R.id.bbt_select_commodit_like_xlistview);
        waitFor(() -> shows(liked, "海风"));
        tap(liked.findViewById(R.id.bbt_new_commodit_item_layout1));
        // Picking the liked row finishes the chooser. Only then are its result code and intent
        // ready for returnTo to hand back to the editor.
        waitFor(items::isFinishing);
        returnTo(edit, itemsIntent, items);
        // Confirming finishes the editor, and its result reaches the point screen through the
        // saved editIntent.
        edit.findViewById(R.id.bbt_most_photo_edit_point_actionbar_enter).performClick();
        waitFor(edit::isFinishing);
        returnTo(points, editIntent, edit);

        points.findViewById(R.id.bbt_most_photo_point_send_btn).performClick();
        BBTAddCommentActivity comment = follow(points, BBTAddCommentActivity.class);
        comment.findViewById(R.id.bbt_add_comment_add_tag_btn).performClick();
        BBTTopicSelectActivity topics = follow(comment, BBTTopicSelectActivity.class);
        Intent topicIntent = lastIntent;
        View ourTopics = topics.findViewById(R.id.bbt_select_topic_our_post_view);
        waitFor(() -> shows(ourTopics, "夏日"));
        SelectPostActionTest.clickText(ourTopics, "夏日");
        topics.findViewById(R.id.bbt_select_topic_ok_button).performClick();
        returnTo(comment, topicIntent, topics);
        ((EditText) comment.findViewById(R.id.bbt_add_comment_edittext)).setText("周末的两套");
        comment.findViewById(R.id.bbt_add_comment_send_btn).performClick();
        // The comment screen's send is expected to start the main screen next. The upload and the
        // row checked below therefore come after the comment screen is left.
        assertEquals(BBTMainActivity.class.getName(), nextStarted(comment).getComponent().getClassName());

        // the feed uploads both photos in the background, creates the look and shows it
        waitFor(() -> stored("multiLooks", me.userId).size() == 1);
        // stored filters by senderId, so the single row is the one this user posted.
        JsonObject look = stored("multiLooks", me.userId).get(0);
        assertEquals("周末的两套", look.get("multiLookDesc").getAsString());
        assertEquals(2, look.getAsJsonArray("multiLookPicList").size());
        assertTrue(look.get("talkTagList").toString().contains("夏日"));
        // The first photo's first point is the one placed by the tap on the pager above.
        JsonObject point = look.getAsJsonArray("multiLookPicList").get(0).getAsJsonObject()
                .getAsJsonArray("pointList").get(0).getAsJsonObject();
        assertEquals("5", point.get("itemId").getAsString());
        assertEquals("海风", point.get("msg").getAsString());
        // getRootView climbs to the main window's root, so shows searches the whole feed for the
        // new description.
        View feed = main.findViewById(R.id.bbt_layout_asynchronous_post).getRootView();
        waitFor(() -> shows(feed, "周末的两套"));
    }
}
