package com.baozi.bangbangtang.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job F30: the fans and follows lists, one's own and another's, with follow and unfollow. */
public class FansListTest extends AppTest {

    /** Opens the profile of userId and taps its fans count; returns the list screen it starts. */
    private Intent fansOf(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOtherUserCenterActivity.class);
        intent.putExtra("userid", userId);
        BBTOtherUserCenterActivity page = launch(BBTOtherUserCenterActivity.class, intent);
        View fans = page.findViewById(R.id.bbt_new_othercenter_layout_fans);
        waitFor(() -> shows(page.findViewById(R.id.bbt_otherscenter_listview), "发布"));
        run(200);
        fans.performClick();
        return nextStarted(page);
    }

    @Test
    public void ownFansFollowBackUnfollowAndFollowsTab() {
        signIn("13800000001");
        Intent next = fansOf("1");
        assertEquals(BBTUserCenterFansListActivity.class.getName(), next.getComponent().getClassName());
        BBTUserCenterFansListActivity list = launch(BBTUserCenterFansListActivity.class, next);
        View fans = list.findViewById(R.id.bbt_fans_list);
        waitFor(() -> shows(fans, "桃子"));
        // 桃子 follows me: follow back, then unfollow after the confirmation
        fans.findViewById(R.id.bbt_fans_item_btn).performClick();
        waitFor(() -> !server.store.where("follows", "fromUserId", "1", "toUserId", "3").isEmpty());
        run(500);
        fans.findViewById(R.id.bbt_fans_item_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.where("follows", "fromUserId", "1", "toUserId", "3").isEmpty());

        list.findViewById(R.id.bbt_fans_title_followbtn).performClick();
        View follows = list.findViewById(R.id.bbt_follow_list);
        waitFor(() -> shows(follows, "阿布"));
        assertFalse(shows(follows, "桃子"));
    }

    @Test
    public void anotherUsersFansListFollowsAFan() {
        signIn("13800000002");
        Intent next = fansOf("1");
        assertEquals(BBTOtherCenterFansActivity.class.getName(), next.getComponent().getClassName());
        BBTOtherCenterFansActivity list = launch(BBTOtherCenterFansActivity.class, next);
        View fans = list.findViewById(R.id.bbt_other_fans_listview);
        waitFor(() -> shows(fans, "桃子"));
        fans.findViewById(R.id.bbt_fans_item_btn).performClick();
        waitFor(() -> !server.store.where("follows", "fromUserId", "2", "toUserId", "3").isEmpty());
        assertTrue(shows(fans, "桃子"));
    }
}
