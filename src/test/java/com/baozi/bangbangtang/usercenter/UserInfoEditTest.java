/*
 * Drives the profile edit screen through every field and the avatar, then checks the saved profile
 * in the test server's store and the uploaded picture. The sub-screens, the album pick and the
 * crop, are simulated by delivering results through Robolectric shadows in the order the edit
 * screen starts them. Saving waits until the crop screen's static cropped bitmap has been cleared.
 * A second test uses an xxhdpi screen and a picture already 750 by 750 to check that such a crop
 * is uploaded too.
 */
package com.baozi.bangbangtang.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newusercenter.BBTUserDescEditActivity;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Edit one's profile: nickname, gender, birthday, description, and a cropped, uploaded avatar. */
public class UserInfoEditTest extends AppTest {

    @Test
    public void editsEveryFieldUploadsAvatarAndSaves() throws Exception {
        signIn("13800000001");
        BBTUserInfoEditActivity edit = launch(BBTUserInfoEditActivity.class);
        EditText nick = edit.findViewById(R.id.nickname);
        TextView desc0 = edit.findViewById(R.id.bbt_user_info_desc_edit_text);
        // Both fields must show the stored nickname and description before editing begins, so the
        // new values are set after the loaded ones.
        waitFor(() -> nick.getText().toString().equals("小糖") && desc0.getText().toString().equals("爱穿搭"));
        run(300);
        nick.setText("小糖糖");

        edit.findViewById(R.id.sex).performClick();
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the gender list is saved as boy, as the final assertion checks.
        Shadows.shadowOf(gender).clickOnItem(0);

        edit.findViewById(R.id.birthdayEditText).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March and the label reads 2000年03月05日.
        date.updateDate(2000, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertEquals("2000年03月05日", ((TextView) edit.findViewById(R.id.birthdayEditText)).getText().toString());

        // the description screen
        edit.findViewById(R.id.bbt_user_info_desc_edit_text).performClick();
        Intent descIntent = nextStarted(edit);
        // The description screen receives the current description through data_user_desc and hands
        // the new one back as its result, which is then delivered to the edit screen by hand.
        assertEquals("爱穿搭", descIntent.getStringExtra("data_user_desc"));
        BBTUserDescEditActivity desc = launch(BBTUserDescEditActivity.class, descIntent);
        ((EditText) desc.findViewById(R.id.bbt_user_edit_desc_edit_text)).setText("每天都要好看");
        desc.findViewById(R.id.bbt_user_edit_desc_send_btn).performClick();
        Shadows.shadowOf(edit).receiveResult(descIntent, Activity.RESULT_OK, Shadows.shadowOf(desc).getResultIntent());

        // the avatar: a picture picked from the album, cropped, uploaded
        edit.findViewById(R.id.touxiang).performClick();
        Intent pick = nextStarted(edit);
        File png = new File(edit.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The picture is 400 by 300 and not square, so the 750 by 750 upload checked below
            // comes from the crop and not from the file as it was.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result carries the picture as a file URI, and the edit screen answers it by
        // starting the crop screen.
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cutIntent = nextStarted(edit);
        assertEquals(BBTPhotoCutActivity.class.getName(), cutIntent.getComponent().getClassName());
        BBTPhotoCutActivity cut = launch(BBTPhotoCutActivity.class, cutIntent);
        cut.findViewById(R.id.bbt_actionbar_right_layout1).performClick();
        Shadows.shadowOf(edit).receiveResult(cutIntent, Activity.RESULT_OK, Shadows.shadowOf(cut).getResultIntent());
        // The save is clicked only after the crop screen's static croppedBitmap has gone back to
        // null.
        waitFor(() -> BBTPhotoCutActivity.croppedBitmap == null);

        edit.findViewById(R.id.message_enter).performClick();
        waitFor(edit::isFinishing);
        JsonObject p = server.store.userById("1").profile;
        assertEquals("小糖糖", p.get("nick").getAsString());
        assertEquals("boy", p.get("gender").getAsString());
        assertEquals("每天都要好看", p.get("signature").getAsString());
        assertTrue(p.get("faceUrl").getAsString().startsWith("/upload/"));
        // The birthday is stored in whole seconds: the same zero-based date at local midnight, in
        // milliseconds divided by 1000.
        assertEquals(new java.util.GregorianCalendar(2000, 2, 5).getTimeInMillis() / 1000, p.get("birthday").getAsLong());
        // the uploaded avatar is the 750x750 crop
        Bitmap face = android.graphics.BitmapFactory.decodeStream(
                new java.net.URL(server.getBaseUrl() + p.get("faceUrl").getAsString()).openStream());
        assertEquals(750, face.getWidth());
        assertEquals(750, face.getHeight());
        // The edit screen also sets RESULT_OK as its result for whoever started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
    }

    /** A crop that already comes out at 750x750 is the avatar as it is: shown and uploaded. */
    @Test
    public void cropAlreadyAt750IsUploadedAsItIs() throws Exception {
        // a phone 960 pixels wide, where a 750x750 picture is cropped at full size
        RuntimeEnvironment.setQualifiers("xxhdpi");
        signIn("13800000001");
        BBTUserInfoEditActivity edit = launch(BBTUserInfoEditActivity.class);
        // the profile's avatar, loaded and drawn
        waitFor(() -> edit.findViewById(R.id.touxiang).getHeight() > 0);
        // The avatar row is tapped only once it has a height, that is, once the loaded avatar has
        // been laid out.
        tap(drawn(() -> edit.findViewById(R.id.touxiang)));
        Intent pick = nextStarted(edit);
        File png = new File(edit.getCacheDir(), "face750.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(750, 750, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cutIntent = nextStarted(edit);
        BBTPhotoCutActivity cut = launch(BBTPhotoCutActivity.class, cutIntent);
        tap(drawn(() -> cut.findViewById(R.id.bbt_actionbar_right_layout1)));
        // As in the first test, the crop's result intent is handed back to the edit screen, which
        // then uploads it.
        Shadows.shadowOf(edit).receiveResult(cutIntent, Activity.RESULT_OK, Shadows.shadowOf(cut).getResultIntent());
        waitFor(() -> BBTPhotoCutActivity.croppedBitmap == null);
        tap(drawn(() -> edit.findViewById(R.id.message_enter)));
        waitFor(edit::isFinishing);
        // Here only the upload path is checked, confirming that a crop already at full size is
        // still uploaded.
        assertTrue(server.store.userById("1").profile.get("faceUrl").getAsString().startsWith("/upload/"));
    }
}
