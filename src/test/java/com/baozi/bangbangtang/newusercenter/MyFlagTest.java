/*
 * Adds an open flag of user 1 on look "ml1" and drives it through the My Flags list. The test
 * opens the content the flag came from, sets a target date in a date dialog, and finishes the flag
 * through the BBTFinishFlagActivity overlay, handing its result back to the list. It then posts
 * about the flag and deletes it. Each step is checked against what the list shows, the stored flag
 * object, or the intent started.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.post.BBTSelectPostActionActivity;
import com.google.gson.JsonObject;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My flags: the target date, finishing one through its overlay, posting about it, deleting it, its content. */
public class MyFlagTest extends AppTest {

    /**
     * Some starts come only after asynchronous work, so this waits until nextStarted yields an
     * intent; the one-element array carries that intent out of the lambda.
     */
    private Intent waitStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    @Test
    public void setsTargetFinishesPostsAboutAndDeletesAFlag() {
        signIn("13800000001");
        // user 1 flagged the look ml1 (as the flag button of the feed stores it)
        JsonObject flag = new JsonObject();
        flag.addProperty("flagId", server.store.newId());
        flag.addProperty("userId", "1");
        flag.addProperty("fromType", "multiLook");
        flag.addProperty("fromId", "ml1");
        flag.addProperty("flagState", "OPEN");
        flag.addProperty("createTime", server.store.now());
        flag.addProperty("targetTime", 0);
        flag.addProperty("finishTime", 0);
        server.store.add("flags", flag);
        String flagId = flag.get("flagId").getAsString();

        BBTMyFlagActivity page = launch(BBTMyFlagActivity.class);
        View list = page.findViewById(R.id.bbt_my_flag_listview);
        // "去完成" shows on an open flag, so its row is drawn.
        waitFor(() -> shows(list, "去完成"));

        // the content it came from
        list.findViewById(R.id.bbt_my_flag_from_obj_layout).performClick();
        Intent detail = nextStarted(page);
        assertEquals(BBTFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("ml1"));

        // a target date
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        list.findViewById(R.id.bbt_my_flag_date_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so 5 is June, which the list shows as "6月1日".
        date.updateDate(year, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(list, "6月1日"));
        Calendar target = Calendar.getInstance();
        // targetTime is stored in seconds and Calendar takes milliseconds. The check reads the
        // same object the test added, so it depends on the store updating that object in place.
        target.setTimeInMillis(flag.get("targetTime").getAsLong() * 1000);
        assertEquals(year, target.get(Calendar.YEAR));

        // finish it through the overlay
        list.findViewById(R.id.bbt_my_flag_state_layout).performClick();
        Intent overlayIntent = waitStarted(page);
        BBTFinishFlagActivity overlay = launch(BBTFinishFlagActivity.class, overlayIntent);
        overlay.findViewById(R.id.bbt_finish_flag_finish_btn).performClick();
        // Robolectric does not deliver results between activities, so the overlay's result code
        // and intent are passed to the list page by hand.
        Shadows.shadowOf(page).receiveResult(overlayIntent, Shadows.shadowOf(overlay).getResultCode(),
                Shadows.shadowOf(overlay).getResultIntent());
        waitFor(() -> shows(list, "已完成"));
        assertEquals("FINISH", flag.get("flagState").getAsString());

        // post about it
        list.findViewById(R.id.bbt_my_flag_send_btn).performClick();
        Intent post = waitStarted(page);
        assertEquals(BBTSelectPostActionActivity.class.getName(), post.getComponent().getClassName());
        // Posting about the flag starts BBTSelectPostActionActivity with the flag's id under
        // "data_flag_id".
        assertEquals(flagId, post.getStringExtra("data_flag_id"));

        // delete it
        list.findViewById(R.id.bbt_my_flag_menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bbt_my_flag_menu_delete_btn).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting removes the row, so find returns null.
        assertNull(server.store.find("flags", "flagId", flagId));
    }
}
