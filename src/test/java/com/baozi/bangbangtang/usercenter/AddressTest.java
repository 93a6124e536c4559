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

/** Job F34: delivery addresses: list, add with the region picked in three steps, edit, delete; the checks' messages. */
public class AddressTest extends AppTest {

    /** Taps the row showing text in the list of this picker step and returns the intent it starts or hands back. */
    private Intent pick(Activity step, String text) {
        ListView list = step.findViewById(R.id.address_list);
        waitFor(() -> shows(list, text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                break;
            }
        }
        Intent next = nextStarted(step);
        return next != null ? next : Shadows.shadowOf(step).getResultIntent();
    }

    private void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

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

        list.findViewById(R.id.add_address).performClick();
        Intent addIntent = nextStarted(list);
        BBTAddAddressActivity add = launch(BBTAddAddressActivity.class, addIntent);
        add.findViewById(R.id.bbt_actionbar_enter).performClick();
        assertEquals("请填写收货人姓名", warning());
        set(add, R.id.address_name, "阿糖");
        add.findViewById(R.id.bbt_actionbar_enter).performClick();
        assertEquals("请填写手机号码", warning());
        set(add, R.id.address_phone, "13900000009");

        add.findViewById(R.id.address_add).performClick();
        Intent proIntent = nextStarted(add);
        BBTProSelectActivity pro = launch(BBTProSelectActivity.class, proIntent);
        Intent cityIntent = pick(pro, "广东");
        BBTCitySelcetActivity city = launch(BBTCitySelcetActivity.class, cityIntent);
        Intent distrIntent = pick(city, "深圳市");
        BBTDistrSelectActivity distr = launch(BBTDistrSelectActivity.class, distrIntent);
        Intent picked = pick(distr, "南山区");
        Shadows.shadowOf(city).receiveResult(distrIntent, Activity.RESULT_OK, picked);
        Shadows.shadowOf(pro).receiveResult(cityIntent, Activity.RESULT_OK, Shadows.shadowOf(city).getResultIntent());
        Shadows.shadowOf(add).receiveResult(proIntent, Activity.RESULT_OK, Shadows.shadowOf(pro).getResultIntent());
        assertTrue(shows(add.findViewById(R.id.address_add), "广东深圳市南山区"));

        set(add, R.id.address_message, "科技园2号");
        add.findViewById(R.id.bbt_actionbar_enter).performClick();
        waitFor(add::isFinishing);
        JsonObject added = server.store.find("addresses", "location", "科技园2号");
        assertEquals("南山区", added.get("district").getAsString());
        Shadows.shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        waitFor(() -> shows(rows, "广东深圳市南山区科技园2号"));

        // edit the new address, then delete it
        int row = rows.getHeaderViewsCount() + 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        BBTAddAddressActivity edit = launch(BBTAddAddressActivity.class, nextStarted(list));
        assertEquals("阿糖", ((EditText) edit.findViewById(R.id.address_name)).getText().toString());
        set(edit, R.id.address_message, "科技园3号");
        edit.findViewById(R.id.bbt_actionbar_enter).performClick();
        waitFor(edit::isFinishing);
        assertEquals("科技园3号", added.get("location").getAsString());

        rows.performItemClick(rows.getChildAt(row), row, row);
        BBTAddAddressActivity delete = launch(BBTAddAddressActivity.class, nextStarted(list));
        delete.findViewById(R.id.delete_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.find("addresses", "addressId", added.get("addressId").getAsString()) == null);
    }
}
