/*
 * Drives the single-photo look flow. A device photo reaches the crop screen, and the add-point
 * screen places tag points through the point edit screen and its brand, category, colour and item
 * choosers. The comment screen then posts the look, and the user's looks row is checked. The tests
 * enter at different places: through the main screen's post menu, straight into the crop screen
 * with a photo URI, or on the storage-permission path. Each child's intent is saved from
 * lastIntent before the next follow so that returnTo hands the result to the right parent.
 * pickBrand and pointForLikedItem are shared sequences built the same way.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/**
 * The single-photo look from the main screen's post menu: a gallery photo, cropped and
 * uploaded, one tag point (brand, category, colour), a text, then the look is created.
 */
public class SinglePhotoPostTest extends PostFlowTest {

    @Test
    public void galleryPhotoWithOnePointBecomesALook() throws Exception {
        Store.User me = signIn("13800000046");
        DeviceMedia.addPhoto("look.png", 80, 80, 0xffcc3355);
        // the postLookPhotoCameraVC route opens main's post menu; the user picks the gallery
        Intent route = new Intent(RuntimeEnvironment.getApplication(), BBTMainActivity.class)
                .putExtra(BBTMainActivity.EXTRA_SELECT_TAB, 2).putExtra(BBTMainActivity.EXTRA_SHOW_POST_MENU, true);
        // Tab 2 together with the post-menu extra opens main with its post menu, and the menu item
        // is then handed to main directly.
        BBTMainActivity main = launch(BBTMainActivity.class, route);
        run(300);
        // A menu item with group 1 and id 0 goes straight to onContextItemSelected, and the photo
        // selector is expected to follow it.
        RoboMenuItem gallery = new RoboMenuItem(0);
        gallery.setGroupId(1);
        main.onContextItemSelected(gallery);
        // The gallery choice goes through a permission request, which is answered here before the
        // selector is looked for.
        AppLauncher.answerPermissionRequest(main);
        BBTPhotoSelectorActivity selector = follow(main, BBTPhotoSelectorActivity.class);
        Intent pick = lastIntent;
        GridView grid = selector.findViewById(R.id.gird_photo_list);
        // Exactly one cell is expected: the one photo added above.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.item_photo_grid_image_view).performClick();
        // The chosen photo goes back to main through the selector's intent, and main then starts
        // the crop screen.
        returnTo(main, pick, selector);

        BBTPhotoCameraActivity crop = follow(main, BBTPhotoCameraActivity.class);
        crop.findViewById(R.id.bbt_photocamera_actionbar).findViewById(R.id.bbt_actionbar_right_layout1).performClick();
        // followWhenStarted waits for the crop screen to start the add-point screen instead of
        // reading the next started intent at once.
        BBTItemAddPointActivity points = followWhenStarted(crop, BBTItemAddPointActivity.class);
        // A tap at (60, 60) on the photo opens the edit screen for a new point.
        tap(points.findViewById(R.id.bbt_addpoint_layout_image_main), 60, 60);
        BBTLookEditPointActivity edit = followWhenStarted(points, BBTLookEditPointActivity.class);
        // editIntent is kept for the final returnTo, because the brand, category and colour
        // choosers each overwrite lastIntent.
        Intent editIntent = lastIntent;

        edit.findViewById(R.id.bbt_edit_point_brand_editview).performClick();
        BBTSelectSuggestActivity brand = followWhenStarted(edit, BBTSelectSuggestActivity.class);
        Intent brandIntent = lastIntent;
        EditText brandText = brand.findViewById(R.id.bbt_select_suggest_edittext);
        brandText.setText("糖果家");
        // The keyboard's done action submits the typed brand, and its result then goes back to the
        // edit screen through brandIntent.
        brandText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnTo(edit, brandIntent, brand);

        edit.findViewById(R.id.bbt_edit_point_classify_editview).performClick();
        BBTSelectClassifyActivity category = followWhenStarted(edit, BBTSelectClassifyActivity.class);
        Intent categoryIntent = lastIntent;
        ExpandableListView groups = category.findViewById(R.id.bbt_select_classify_listview);
        // The adapter and its groups must exist before group 0 can be expanded.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        groups.expandGroup(0);
        run(100);
        // Once group 0 is expanded, list position 0 is its header and position 1 is its first
        // child, so this picks the first category of the first group.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        returnTo(edit, categoryIntent, category);

        edit.findViewById(R.id.bbt_edit_point_color_editview).performClick();
        BBTSelectColorActivity color = followWhenStarted(edit, BBTSelectColorActivity.class);
        Intent colorIntent = lastIntent;
        GridView colors = color.findViewById(R.id.bbt_select_color_gridview);
        // The colour cells must be there before the first one is picked.
        waitFor(() -> colors.getChildCount() > 0);
        colors.performItemClick(colors.getChildAt(0), 0, 0);
        returnTo(edit, colorIntent, color);

        edit.findViewById(R.id.bbt_edit_point_actionbar_enter).performClick();
        // The point is committed through the edit screen's result, so returnTo can only run after
        // the screen is finishing.
        waitFor(edit::isFinishing);
        returnTo(points, editIntent, edit);
        // the photo stays after the first point: a second tap on it starts a second point
        tap(points.findViewById(R.id.bbt_addpoint_layout_image_main));
        // This second edit screen is closed with its back button and no returnTo follows. The
        // add-point screen therefore gets no result for it.
        BBTLookEditPointActivity second = followWhenStarted(points, BBTLookEditPointActivity.class);
        tap(second.findViewById(R.id.bbt_edit_point_actionbar_back));
        waitFor(second::isFinishing);
        points.findViewById(R.id.bbt_addpoint_actionbar).findViewById(R.id.bbt_actionbar_right_layout1).performClick();
        BBTAddCommentAndTagsActivity comment = follow(points, BBTAddCommentAndTagsActivity.class);
        ((EditText) comment.findViewById(R.id.bbt_addcomment_tags_edittext)).setText("今天的通勤");
        comment.findViewById(R.id.bbt_addcomment_tags_actionbar).findViewById(R.id.bbt_actionbar_right_layout1).performClick();

        waitFor(() -> stored("looks", me.userId).size() == 1);
        JsonObject look = stored("looks", me.userId).get(0);
        assertEquals("今天的通勤", look.get("lookDesc").getAsString());
        // The first point's msg is the brand text typed in the brand chooser.
        assertEquals("糖果家", look.getAsJsonArray("pointList").get(0).getAsJsonObject().get("msg").getAsString());
    }

    @Test
    public void likedItemPickedForThePointBecomesTheLooksPoint() throws Exception {
        Store.User me = signIn("13800000047");
        // The like must exist before pointForLikedItem opens the liked list, which has to show 海风.
        likeItem(me, "5");
        BBTItemAddPointActivity points = pointForLikedItem();
        tap(drawn(() -> points.findViewById(R.id.bbt_addpoint_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        BBTAddCommentAndTagsActivity comment = follow(points, BBTAddCommentAndTagsActivity.class);
        ((EditText) comment.findViewById(R.id.bbt_addcomment_tags_edittext)).setText("配海风");
        tap(drawn(() -> comment.findViewById(R.id.bbt_addcomment_tags_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        waitFor(() -> stored("looks", me.userId).size() == 1);
        JsonObject point = stored("looks", me.userId).get(0).getAsJsonArray("pointList").get(0).getAsJsonObject();
        // A point picked from a liked item carries that item's id, 5, and its name, 海风, as msg.
        assertEquals("5", point.get("itemId").getAsString());
        assertEquals("海风", point.get("msg").getAsString());
    }

    /** A tag that holds a picked sell item opens its edit screen again, filled in from the item and locked. */
    @Test
    public void pickedItemsTagOpensFilledInFromTheItem() throws Exception {
        Store.User me = signIn("13800000049");
        likeItem(me, "5");
        BBTItemAddPointActivity points = pointForLikedItem();
        View image = points.findViewById(R.id.bbt_addpoint_layout_image_main);
        // Tapping the tag on the photo opens its alert-dialog menu, and the first row starts the
        // edit screen again.
        tap(drawn(() -> find(image, BBTTagView.class)));
        tap(drawn(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(0)));
        Intent[] againIntent = new Intent[1];
        // The intent is read with nextStarted directly and launched as it is, so lastIntent stays
        // unchanged.
        waitFor(() -> (againIntent[0] = nextStarted(points)) != null);
        BBTLookEditPointActivity again = launch(BBTLookEditPointActivity.class, againIntent[0]);
        View brand = again.findViewById(R.id.bbt_edit_point_brand_editview);
        // the picked sell item is shown read-only
        waitFor(() -> !brand.isClickable());
        assertTrue(shows(brand, "海风"));
    }

    /** A photo in the add-point screen whose one point is the liked item 5, picked on the point's edit screen. */
    private BBTItemAddPointActivity pointForLikedItem() throws Exception {
        // The string addPhoto returns is passed to the crop screen as its image URI extra, which
        // skips main and the selector.
        String photo = DeviceMedia.addPhoto("look.png", 80, 80, 0xffcc3355);
        // the photo the gallery gave, in the crop screen as main opens it
        BBTPhotoCameraActivity crop = launch(BBTPhotoCameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BBTPhotoCameraActivity.class).putExtra(BBTPhotoCameraActivity.EXTRA_IMAGE_URI, photo));
        tap(drawn(() -> crop.findViewById(R.id.bbt_photocamera_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        BBTItemAddPointActivity points = followWhenStarted(crop, BBTItemAddPointActivity.class);
        tap(points.findViewById(R.id.bbt_addpoint_layout_image_main), 60, 60);
        BBTLookEditPointActivity edit = followWhenStarted(points, BBTLookEditPointActivity.class);
        // editIntent is kept because the item chooser's followWhenStarted replaces lastIntent.
        Intent editIntent = lastIntent;

        tap(drawn(() -> edit.findViewById(R.id.bbt_edit_point_commodity_layout)));
        BBTNewSelectCommoditAcitvity items = followWhenStarted(edit, BBTNewSelectCommoditAcitvity.class);
        Intent itemsIntent = lastIntent;
        // The liked tab is chosen first; only after that can its list show 海风.
        tap(drawn(() -> items.findViewById(R.id.bbt_new_select_commodit_like_layout)));
        View liked = items.findViewById(R.id.bbt_select_commodit_like_xlistview);
        waitFor(() -> shows(liked, "海风"));
        tap(drawn(() -> liked.findViewById(R.id.bbt_new_commodit_item_layout1)));
        waitFor(items::isFinishing);
        returnTo(edit, itemsIntent, items);
        // No confirm tap is made: once the chooser's result is returned, the edit screen is
        // expected to finish on its own.
        waitFor(edit::isFinishing);
        returnTo(points, editIntent, edit);
        return points;
    }

    /** After an earlier refusal Android has the app explain first: the user allows, and storage is asked for. */
    @Test
    public void galleryAfterARefusalExplainsThenAsksForStorage() {
        // The activity is built with its controller rather than through launch, so that newIntent
        // can reach the running screen. It is torn down in finally.
        ActivityController<BBTMainActivity> controller = Robolectric.buildActivity(BBTMainActivity.class).setup();
        try {
            BBTMainActivity main = controller.get();
            run(300);
            // A rationale marked as due for READ_EXTERNAL_STORAGE makes the gallery choice show an
            // explanation before the request.
            Shadows.shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
            // the postLookPhotoCameraVC route reaches the running main screen, which opens its post menu
            controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), BBTMainActivity.class)
                    .putExtra(BBTMainActivity.EXTRA_SELECT_TAB, 2).putExtra(BBTMainActivity.EXTRA_SHOW_POST_MENU, true));
            run(300);
            Dialog menu = ShadowDialog.getLatestDialog();
            // The first row of the post menu is the gallery choice.
            tap(drawn(() -> ((AlertDialog) menu).getListView().getChildAt(0)));
            // The explanation is a support-library AlertDialog, and its class is what tells it
            // apart from the framework menu dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            android.support.v7.app.AlertDialog why = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            tap(drawn(() -> why.getButton(DialogInterface.BUTTON_POSITIVE)));
            // Allowing the request asks for read and then write storage, in that order.
            assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions);
        } finally {
            // this main screen ends as the ones AppTest launches do
            controller.pause().stop().destroy();
        }
    }

    /** The user gives a tag another brand through its menu's 编辑: the posted look holds that one tag, with the new brand. */
    @Test
    public void tagEditedFromItsMenuStaysTheLooksOnePoint() throws Exception {
        Store.User me = signIn("13800000048");
        String photo = DeviceMedia.addPhoto("look.png", 80, 80, 0xffcc3355);
        BBTPhotoCameraActivity crop = launch(BBTPhotoCameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BBTPhotoCameraActivity.class).putExtra(BBTPhotoCameraActivity.EXTRA_IMAGE_URI, photo));
        tap(drawn(() -> crop.findViewById(R.id.bbt_photocamera_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        BBTItemAddPointActivity points = followWhenStarted(crop, BBTItemAddPointActivity.class);
        View image = points.findViewById(R.id.bbt_addpoint_layout_image_main);
        tap(drawn(() -> image));
        BBTLookEditPointActivity edit = followWhenStarted(points, BBTLookEditPointActivity.class);
        Intent editIntent = lastIntent;
        // pickBrand leaves lastIntent set to the brand chooser's intent, which is why editIntent
        // is saved before it runs.
        pickBrand(edit, "糖果家");
        tap(drawn(() -> edit.findViewById(R.id.bbt_edit_point_classify_editview)));
        BBTSelectClassifyActivity category = followWhenStarted(edit, BBTSelectClassifyActivity.class);
        Intent categoryIntent = lastIntent;
        ExpandableListView groups = category.findViewById(R.id.bbt_select_classify_listview);
        // Tapping child 0, the group header, expands the group. Child 1 is then its first
        // category, and tapping it finishes the chooser.
        tap(drawn(() -> groups.getChildAt(0)));
        waitFor(() -> groups.isGroupExpanded(0));
        tap(drawn(() -> groups.getChildAt(1)));
        waitFor(category::isFinishing);
        returnTo(edit, categoryIntent, category);
        tap(drawn(() -> edit.findViewById(R.id.bbt_edit_point_color_editview)));
        BBTSelectColorActivity color = followWhenStarted(edit, BBTSelectColorActivity.class);
        Intent colorIntent = lastIntent;
        GridView colors = color.findViewById(R.id.bbt_select_color_gridview);
        // Tapping a colour cell finishes the colour chooser without any confirm step.
        tap(drawn(() -> colors.getChildAt(0)));
        waitFor(color::isFinishing);
        returnTo(edit, colorIntent, color);
        tap(drawn(() -> edit.findViewById(R.id.bbt_edit_point_actionbar_enter)));
        waitFor(edit::isFinishing);
        returnTo(points, editIntent, edit);

        // the tag's menu: 编辑 opens the tag's edit screen, filled in
        tap(drawn(() -> find(image, BBTTagView.class)));
        // The first row of the tag's menu is 编辑, which starts the edit screen again.
        tap(drawn(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(0)));
        Intent[] againIntent = new Intent[1];
        // Reading nextStarted directly leaves lastIntent and editIntent untouched.
        waitFor(() -> (againIntent[0] = nextStarted(points)) != null);
        // Android hands the edit screen the tag marshalled, a copy of the one on the photo
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back from position 0 gives the screen a
        // copy of its extras. Any change to the tag can then only come back through the result.
        againIntent[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BBTLookEditPointActivity again = launch(BBTLookEditPointActivity.class, Intent.CREATOR.createFromParcel(parcel));
        waitFor(() -> shows(again.findViewById(R.id.bbt_edit_point_brand_editview), "糖果家"));
        pickBrand(again, "森林小屋");
        tap(drawn(() -> again.findViewById(R.id.bbt_edit_point_actionbar_enter)));
        waitFor(again::isFinishing);
        // The result goes back through the intent captured in againIntent, and the assertions
        // below expect the existing tag to be replaced, not added to.
        returnTo(points, againIntent[0], again);

        tap(drawn(() -> points.findViewById(R.id.bbt_addpoint_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        BBTAddCommentAndTagsActivity comment = follow(points, BBTAddCommentAndTagsActivity.class);
        ((EditText) comment.findViewById(R.id.bbt_addcomment_tags_edittext)).setText("换了牌子");
        tap(drawn(() -> comment.findViewById(R.id.bbt_addcomment_tags_actionbar).findViewById(R.id.bbt_actionbar_right_layout1)));
        waitFor(() -> stored("looks", me.userId).size() == 1);
        JsonArray pointList = stored("looks", me.userId).get(0).getAsJsonArray("pointList");
        // A single point holding the new brand shows that the edit replaced the first tag rather
        // than adding a second one.
        assertEquals(1, pointList.size());
        assertEquals("森林小屋", pointList.get(0).getAsJsonObject().get("msg").getAsString());
    }

    /** The user taps the edit screen's brand, types the name and takes it from the head of the list. */
    private void pickBrand(BBTLookEditPointActivity edit, String name) {
        tap(drawn(() -> edit.findViewById(R.id.bbt_edit_point_brand_editview)));
        BBTSelectSuggestActivity brand = followWhenStarted(edit, BBTSelectSuggestActivity.class);
        Intent brandIntent = lastIntent;
        ((EditText) brand.findViewById(R.id.bbt_select_suggest_edittext)).setText(name);
        ListView brands = brand.findViewById(R.id.bbt_suggest_listview);
        // The typed name must appear in the suggestion list before its first row is tapped.
        waitFor(() -> shows(brands, name));
        tap(drawn(() -> brands.getChildAt(0)));
        // Tapping a row finishes the chooser, and only then is its result handed to the edit
        // screen.
        waitFor(brand::isFinishing);
        returnTo(edit, brandIntent, brand);
    }
}
