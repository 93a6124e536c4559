/*
 * Takes an album (an "itemBoxes" row) from creation to publishing. BBTAddToAlbumActivity is
 * launched once per item: the first time it creates a new titled album, the second time it adds
 * the item to the album its list offers. BBTReleaseBoxActivity then publishes the album by its box
 * id. Each step is confirmed by reading the user's boxes from server.store, through their boxId,
 * itemIds and isRelease fields.
 */
package com.baozi.bangbangtang.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.mall.BBTAddToAlbumActivity;
import com.baozi.bangbangtang.post.BBTRecommendSuccessActivity;
import com.baozi.bangbangtang.post.SelectPostActionTest;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import server.Store;

/** Collect two mall items into a new album, then publish it. */
public class ItemBoxReleaseTest extends AppTest {

    /**
     * Opens the add-to-album screen for one item, passing the item id through EXTRA_ITEM_ID.
     */
    private BBTAddToAlbumActivity addToAlbum(String itemId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BBTAddToAlbumActivity.class);
        in.putExtra(BBTAddToAlbumActivity.EXTRA_ITEM_ID, itemId);
        return launch(BBTAddToAlbumActivity.class, in);
    }

    /**
     * Returns the boxes whose senderId is the user's id. The read holds the lock on server.store,
     * the same object ReleaseMenuTest locks around its writes.
     */
    private List<JsonObject> boxes(Store.User me) {
        synchronized (server.store) {
            return server.store.where("itemBoxes", "senderId", me.userId);
        }
    }

    @Test
    public void newAlbumGetsASecondItemAndIsPublished() {
        Store.User me = signIn("13800000048");
        BBTAddToAlbumActivity add = addToAlbum("1");
        ((EditText) add.findViewById(R.id.bbt_addtoalbum_new_edittext_title)).setText("夏天穿什么");
        add.findViewById(R.id.bbt_addtoalbum_new_textview_complete).performClick();
        // Exactly one box: the album just created.
        waitFor(() -> boxes(me).size() == 1);
        // The box id is read back from the store because the screen, not the test, creates the
        // box.
        String boxId = boxes(me).get(0).get("boxId").getAsString();

        // the second item goes into the album the list offers
        BBTAddToAlbumActivity add2 = addToAlbum("2");
        View list = add2.findViewById(R.id.bbt_addtoalbum_add_listview);
        // The album list loads after launch, so the title is waited for before the click.
        waitFor(() -> shows(list, "夏天穿什么"));
        SelectPostActionTest.clickText(list, "夏天穿什么");
        // Still a single box (index 0), now with two item ids. This shows the item went into the
        // existing album and no new box was created.
        waitFor(() -> boxes(me).get(0).getAsJsonArray("itemIds").size() == 2);

        Intent in = new Intent(RuntimeEnvironment.getApplication(), BBTReleaseBoxActivity.class);
        in.putExtra(BBTReleaseBoxActivity.EXTRA_BOX_ID, boxId);
        BBTReleaseBoxActivity release = launch(BBTReleaseBoxActivity.class, in);
        EditText title = release.findViewById(R.id.bbt_release_box_edittext_title);
        // The release screen fills its title from the box it fetches by id. Waiting for the title
        // confirms that load finished before "complete" is tapped.
        waitFor(() -> title.getText().toString().equals("夏天穿什么"));
        release.findViewById(R.id.bbt_release_box_textview_complete).performClick();
        waitFor(() -> boxes(me).get(0).get("isRelease").getAsInt() == 1);
        // Lets 500 ms of the looper run so the screen's follow-up start of the success screen has
        // happened before the next started intent is read.
        run(500);
        Intent next = nextStarted(release);
        assertNotNull(next);
        assertEquals(BBTRecommendSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("item_box", next.getStringExtra("flag"));
    }
}
