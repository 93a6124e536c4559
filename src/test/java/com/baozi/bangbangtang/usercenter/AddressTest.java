/*
 * Exercises the delivery address screens against the test server's store: the list, the add
 * screen's required-field warnings, a region chosen through the province, city and district
 * pickers, then editing and deleting. The pickers are launched by hand from the intents each
 * screen starts. Their results are fed back through Robolectric shadows from the innermost step
 * outwards, because each screen's result is read only after it has received the deeper one. The
 * checks cover both what the list shows and the records the store holds.
 */
package com.baozi.bangbangtang.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.message.BBTCitySelcetActivity;
import com.baozi.bangbangtang.message.BBTDistrSelectActivity;
import com.baozi.bangbangtang.message.BBTProSelectActivity;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delivery addresses: list, add with the region picked in three steps, edit, delete; the checks' messages. */
public class AddressTest extends AppTest {

    /** Taps the row showing text in the list of this picker step and returns the intent it starts or hands back. */
    private Intent pick(Activity step, String text) {
        ListView list = step.findViewById(R.id.address_list);
        waitFor(() -> shows(list, text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                tap(list.getChildAt(i));
                run(100); // a list runs the tapped row's click once its pressed state has shown
                break;
            }
        }
        // The province and city steps start a next step, but the district step has none to start
        // and hands its choice back as its result intent, so the result is used when nothing was
        // started.
        Intent next = nextStarted(step);
        return next != null ? next : Shadows.shadowOf(step).getResultIntent();
    }

    /** Taps the region field of the address screen and picks the region in the picker's three steps. */
    private void pickRegion(BBTAddAddressActivity add, String province, String city, String district) {
        tap(add.findViewById(R.id.address_add));
        Intent proIntent = nextStarted(add);
        BBTProSelectActivity pro = launch(BBTProSelectActivity.class, proIntent);
        Intent cityIntent = pick(pro, province);
        BBTCitySelcetActivity cities = launch(BBTCitySelcetActivity.class, cityIntent);
        Intent distrIntent = pick(cities, city);
        BBTDistrSelectActivity distr = launch(BBTDistrSelectActivity.class, distrIntent);
        Intent picked = pick(distr, district);
        // Results go back innermost first: the city screen receives the district choice before its
        // own result is read and passed to the province screen, whose result in turn goes to the
        // address screen.
        Shadows.shadowOf(cities).receiveResult(distrIntent, Activity.RESULT_OK, picked);
        Shadows.shadowOf(pro).receiveResult(cityIntent, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
        Shadows.shadowOf(add).receiveResult(proIntent, Activity.RESULT_OK, Shadows.shadowOf(pro).getResultIntent());
        run(50);
        // The field shows the three names joined with no separator; for example 广东 + 深圳市 + 南山区
        // gives 广东深圳市南山区.
        assertTrue(shows(add.findViewById(R.id.address_add), province + city + district));
    }

    private void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        run(50); // the frames of the typing
    }

    /**
     * Reads the message of the latest alert dialog and dismisses it, so no dialog stays open over
     * the screen for the next step.
     */
    private String warning() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void addsWithRegionPickerEditsAndDeletes() {
        signIn("13800000001");
        BBTAddressActivity list = launch(BBTAddressActivity.class);
        ListView rows = list.findViewById(R.id.address_list);
        waitFor(() -> shows(rows, "上海上海市浦东新区世纪大道1号"));

        tap(list.findViewById(R.id.add_address));
        Intent addIntent = nextStarted(list);
        BBTAddAddressActivity add = launch(BBTAddAddressActivity.class, addIntent);
        // Saving with every field empty must stop at the name check first; once the name is set,
        // the phone check comes next.
        tap(add.findViewById(R.id.bbt_actionbar_enter));
        assertEquals("请填写收货人姓名", warning());
        set(add, R.id.address_name, "阿糖");
        tap(add.findViewById(R.id.bbt_actionbar_enter));
        assertEquals("请填写手机号码", warning());
        set(add, R.id.address_phone, "13900000009");

        pickRegion(add, "广东", "深圳市", "南山区");

        set(add, R.id.address_message, "科技园2号");
        tap(add.findViewById(R.id.bbt_actionbar_enter));
        waitFor(add::isFinishing);
        // The record is found by its street text. The later assertions read this same object again
        // after the edit, so they depend on the store changing that record in place.
        JsonObject added = server.store.find("addresses", "location", "科技园2号");
        assertEquals("南山区", added.get("district").getAsString());
        // The list screen learns of the new address only when the add screen's result is delivered
        // to it.
        Shadows.shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        waitFor(() -> shows(rows, "广东深圳市南山区科技园2号"));

        // edit the new address with another region, then delete it
        int row = rows.getHeaderViewsCount() + 1;
        tap(rows.getChildAt(row));
        run(100);
        // Tapping a row opens the same add screen, filled from the record, as the name check
        // shows.
        BBTAddAddressActivity edit = launch(BBTAddAddressActivity.class, nextStarted(list));
        assertEquals("阿糖", ((EditText) edit.findViewById(R.id.address_name)).getText().toString());
        pickRegion(edit, "北京", "北京市", "海淀区");
        set(edit, R.id.address_message, "科技园3号");
        tap(edit.findViewById(R.id.bbt_actionbar_enter));
        waitFor(edit::isFinishing);
        assertEquals("科技园3号", added.get("location").getAsString());
        assertEquals("北京北京市海淀区", added.get("province").getAsString() + added.get("city").getAsString()
                + added.get("district").getAsString());

        tap(rows.getChildAt(row));
        run(100);
        BBTAddAddressActivity delete = launch(BBTAddAddressActivity.class, nextStarted(list));
        tap(delete.findViewById(R.id.delete_add));
        run(50); // the dialog's first frames
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Deletion counts as done only once the store no longer finds the address id.
        waitFor(() -> server.store.find("addresses", "addressId", added.get("addressId").getAsString()) == null);
    }
}
