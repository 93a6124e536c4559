/*
 * Fills in every field of a good-item review through its screens, then checks what the server
 * stores and that the title reaches the feed. A second test opens the more-photos picker with
 * storage unmounted and checks that its next button leaves the picker open. Each sub-screen is
 * reached with follow, and its starting intent is kept so returnTo can send the result back to the
 * post screen before the next field is filled.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemPostActivity;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemPostContentView;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemPostEvaluateView;
import com.baozi.bangbangtang.post.gooditem.BBTGoodItemSelectCoverActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTTopicSelectActivity;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import server.Store;

/** A good-item review: cover photo, title, brand, category, age, price, stars, text, topic. */
public class GoodItemPostTest extends PostFlowTest {

    @Test
    public void reviewWithAllDetailsAndATopicReachesTheFeed() throws Exception {
        Store.User me = signIn("13800000040");
        BBTMainActivity main = openMain();
        DeviceMedia.addPhoto("cover.png", 60, 80, 0xffcc3355);
        BBTGoodItemPostActivity post = launch(BBTGoodItemPostActivity.class);
        run(300);

        post.findViewById(R.id.bbt_gooditem_multimedia_first_layout).performClick();
        BBTGoodItemSelectCoverActivity cover = follow(post, BBTGoodItemSelectCoverActivity.class);
        Intent coverIntent = lastIntent;
        GridView grid = cover.findViewById(R.id.bbt_course_select_photo_grid_view);
        // One cell, for the single photo added above.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.bbt_item_most_select_photo_image_view).performClick();
        // Unlike the course cover, no cut screen follows the pick here.
        returnTo(post, coverIntent, cover);

        BBTGoodItemPostContentView content = post.findViewById(R.id.bbt_gooditem_content_item_view);
        content.titleView.editText.setText("宝宝的第一双鞋");
        content.brandView.performClick();
        run(300);
        BBTSelectSuggestActivity brand = follow(post, BBTSelectSuggestActivity.class);
        Intent brandIntent = lastIntent;
        EditText brandText = brand.findViewById(R.id.bbt_select_suggest_edittext);
        brandText.setText("森林小屋");
        // The done action submits the typed brand, and the store check below expects that exact
        // text.
        brandText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnTo(post, brandIntent, brand);

        content.categoryView.performClick();
        run(300);
        BBTSelectClassifyActivity category = follow(post, BBTSelectClassifyActivity.class);
        Intent categoryIntent = lastIntent;
        ExpandableListView groups = category.findViewById(R.id.bbt_select_classify_listview);
        // The adapter or its groups may only be in place once the categories load, so the wait
        // checks both.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        groups.expandGroup(0);
        run(100);
        // With group 0 expanded, flat position 0 is its header and position 1 is its first child,
        // whose id is expected to be stored as categoryId 11.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        returnTo(post, categoryIntent, category);

        content.ageView.performClick();
        run(100);
        // OK accepts the picker's opening value, so the stored age is only checked to be
        // non-empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.bbt_size_select_menu_ok).performClick();
        ((EditText) content.priceView.findViewById(R.id.bbt_gooditem_post_edit_content)).setText("129");

        BBTGoodItemPostEvaluateView evaluate = post.findViewById(R.id.bbt_gooditem_evaluate_item_view);
        // Tapping the fourth star's layout is expected to give a star value of 4.0.
        evaluate.findViewById(R.id.bbt_gooditem_evaluation_star_4_layout).performClick();
        evaluate.detailEdit.editText.setText("软底不磨脚");

        post.findViewById(R.id.bbt_gooditem_tag_btn).performClick();
        BBTTopicSelectActivity topics = follow(post, BBTTopicSelectActivity.class);
        Intent topicIntent = lastIntent;
        View ourTopics = topics.findViewById(R.id.bbt_select_topic_our_post_view);
        waitFor(() -> shows(ourTopics, "运动"));
        SelectPostActionTest.clickText(ourTopics, "运动");
        topics.findViewById(R.id.bbt_select_topic_ok_button).performClick();
        returnTo(post, topicIntent, topics);

        post.findViewById(R.id.bbt_gooditem_post_send_btn).performClick();
        // Sending returns to the main screen straight away, so the store is waited on for the
        // review.
        assertEquals(BBTMainActivity.class.getName(), nextStarted(post).getComponent().getClassName());
        waitFor(() -> stored("reviewLooks", me.userId).size() == 1);
        JsonObject review = stored("reviewLooks", me.userId).get(0);
        assertEquals("宝宝的第一双鞋", review.get("title").getAsString());
        assertEquals("森林小屋", review.get("brand").getAsString());
        assertEquals("11", review.get("categoryId").getAsString());
        assertEquals(129, review.get("buyPrice").getAsInt());
        assertEquals(4f, review.get("star").getAsFloat(), 0.01);
        assertFalse(review.get("age").getAsString().isEmpty());
        assertTrue(review.get("talkTagList").toString().contains("运动"));
        // The 60x80 cover gives a width-to-height ratio of 60/80 = 0.75.
        assertEquals(0.75, review.getAsJsonArray("mediaList").get(0).getAsJsonObject().get("w2hRatio").getAsDouble(), 0.01);
        View feed = main.findViewById(R.id.bbt_layout_asynchronous_post).getRootView();
        waitFor(() -> shows(feed, "宝宝的第一双鞋"));
    }

    @Test
    public void morePhotosPickerWithNoStorageMountedStaysOpenOnNext() {
        signIn("13800000040");
        // Set before the post screen opens, so the picker starts with storage already unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BBTGoodItemPostActivity post = launch(BBTGoodItemPostActivity.class);
        run(300);
        ViewGroup strip = post.findViewById(R.id.bbt_gooditem_multimedia_list_view);
        // The first cell of the media strip opens the picker for more photos.
        tap(drawn(() -> strip.getChildAt(0)));
        run(400);
        BBTGoodItemSelectCoverActivity picker = follow(post, BBTGoodItemSelectCoverActivity.class);
        tap(drawn(() -> picker.findViewById(R.id.bbt_course_select_photo_title_next)));
        // With storage unmounted and nothing picked, next must not close the picker.
        assertFalse(picker.isFinishing());
    }
}
