/*
 * Covers the feed's background upload rows on the main screen. post builds a multi-photo look from
 * file paths and sends it on the default EventBus as a postData event, and the main screen adds a
 * row for it to the asynchronous-post layout. The first test makes one photo unreadable by
 * renaming it and waits for the row's retry controls. It then restores the file, retries, and
 * checks that the server stored one look with both photos uploaded. The second test deletes a
 * failed row and checks, through taskNames, that exactly one name left the saved task list in
 * SettingsStore.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostMulitLookData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** The feed's background upload rows: progress, a failed upload retried, a failed one deleted. */
public class BackgroundUploadTest extends PostFlowTest {

    /** Hands a multi-photo look to the feed as the posting screens do (postData event). */
    private static void post(String desc, String... paths) {
        // Each path becomes one LookItem, in the order given, so the look's pictures keep the
        // argument order.
        PostMulitLookData look = new PostMulitLookData();
        look.multiLookDesc = desc;
        look.multiLookList = new ArrayList<>();
        for (String p : paths) {
            LookItem item = new LookItem();
            item.mPicPath = p;
            look.multiLookList.add(item);
        }
        PostData data = new PostData();
        data.dataType = 1;
        data.mulitLookData = look;
        BBTEvent event = new BBTEvent();
        event.setEventType(BBTEvent.EventType.postData);
        event.setPostData(data);
        // Both tests open the main screen before calling this, so the screen is there to receive
        // the event.
        EventBus.getDefault().post(event);
    }

    @Test
    public void failedUploadIsRetriedWithAllPhotosAndShowsInFeed() throws Exception {
        Store.User me = signIn("13800000044");
        BBTMainActivity main = openMain();
        String a = DeviceMedia.addPhoto("a.png", 60, 80, 0xffcc3355);
        String b = DeviceMedia.addPhoto("b.png", 60, 80, 0xff33cc55);
        // the second photo can't be read at first: its upload fails and the row offers retry
        File gone = new File(b + ".away");
        // Renaming rather than deleting keeps the file's contents, so the same photo can be
        // restored for the retry.
        assertTrue(new File(b).renameTo(gone));
        post("上新了", a, b);
        ViewGroup rows = main.findViewById(R.id.bbt_layout_asynchronous_post);
        waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.bbt_asyn_post_cancel_layout).getVisibility() == View.VISIBLE);
        View row = rows.getChildAt(0);
        // The failed upload leaves no look stored on the server.
        assertTrue(stored("multiLooks", me.userId).isEmpty());
        // the first photo's upload of this try has come back before the user retries
        ProgressBar progress = row.findViewById(R.id.bbt_asyn_post_start_progress_bar);
        // Waiting here ensures that the retry starts after one upload of the first try has
        // finished.
        waitFor(() -> progress.getProgress() == 1);

        // Restored before the retry, so this time both files can be read.
        assertTrue(gone.renameTo(new File(b)));
        row.findViewById(R.id.bbt_asyn_post_cancel_refresh_btn).performClick();
        waitFor(() -> stored("multiLooks", me.userId).size() == 1);
        JsonObject look = stored("multiLooks", me.userId).get(0);
        assertEquals(2, look.getAsJsonArray("multiLookPicList").size());
        // Every picture entry must carry a non-empty fkey, so neither photo was dropped on the
        // retry even though the first had already uploaded once.
        for (int i = 0; i < 2; i++) {
            String fkey = look.getAsJsonArray("multiLookPicList").get(i).getAsJsonObject().get("fkey").getAsString();
            assertFalse("photo " + i + " uploaded", fkey.isEmpty());
        }
        // The bar's maximum equals the look's two photos.
        assertEquals(2, progress.getMax());
        // The row is hidden once the post has gone through; the post's text then shows in the
        // feed.
        waitFor(() -> row.getVisibility() == View.GONE);
        View feed = rows.getRootView();
        waitFor(() -> shows(feed, "上新了"));
    }

    @Test
    public void failedUploadDeletedLeavesNoTask() throws Exception {
        signIn("13800000045");
        BBTMainActivity main = openMain();
        String a = DeviceMedia.addPhoto("a.png", 60, 80, 0xffcc3355);
        // Deleted right after it is added, so the media store still lists a path whose file is
        // gone and the upload fails.
        new File(a).delete();
        post("传不上", a);
        ViewGroup rows = main.findViewById(R.id.bbt_layout_asynchronous_post);
        waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.bbt_asyn_post_cancel_layout).getVisibility() == View.VISIBLE);
        // the app keeps one task list for the whole run: a post of an earlier test may still be pending in it
        List<String> pending = taskNames();
        // Not empty, since at least this post's task must be in the list.
        assertFalse(pending.isEmpty());
        tap(drawn(() -> rows.getChildAt(0).findViewById(R.id.bbt_asyn_post_cancel_delete_btn)));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is the support-library AlertDialog, so its positive button is reached
        // through that class's getButton.
        tap(drawn(() -> ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)));
        waitFor(() -> rows.getChildCount() == 0);
        // Leaves only the names that were saved before the delete and are missing after it;
        // exactly one should leave.
        pending.removeAll(taskNames());
        assertEquals("this post's task is gone from the saved list", 1, pending.size());
    }

    /**
     * Parses the JSON string SettingsStore keeps, reading its tasknamelist array into names in
     * stored order.
     */
    private static List<String> taskNames() {
        JsonArray names = new JsonParser().parse(SettingsStore.getInstance().getDataTaskNameList())
                .getAsJsonObject().getAsJsonArray("tasknamelist");
        List<String> list = new ArrayList<>();
        names.forEach(n -> list.add(n.getAsString()));
        return list;
    }
}
