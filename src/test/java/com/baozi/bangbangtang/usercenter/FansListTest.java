/*
 * Checks the fans and follows lists reached from a profile page, for both the signed-in user's own
 * profile and someone else's, against the follow records in the test server's store. Two helpers
 * open a profile, wait until it shows its list, and start the fans or follows screen: one through
 * a direct click, the other through a tap on the drawn view. Which list screen starts depends on
 * whose profile it is: the tests expect the own-list screen for user 1 when signed in as user 1,
 * and the other-user screen otherwise. The last two tests stop the server before tapping the
 * list's more footer and check that the screen stays open.
 */
package com.baozi.bangbangtang.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fans and follows lists, one's own and another's, with follow and unfollow. */
public class FansListTest extends AppTest {

    /** Opens the profile of userId and taps its fans count; returns the list screen it starts. */
    private Intent fansOf(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOtherUserCenterActivity.class);
        intent.putExtra("userid", userId);
        BBTOtherUserCenterActivity page = launch(BBTOtherUserCenterActivity.class, intent);
        View fans = page.findViewById(R.id.bbt_new_othercenter_layout_fans);
        // The profile counts as loaded once its list shows 发布; the short run after that gives the
        // page more frames before the fans count is clicked.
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
        // The pause between the two clicks lets the second click land on the row as it stands
        // after the follow.
        run(500);
        fans.findViewById(R.id.bbt_fans_item_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.where("follows", "fromUserId", "1", "toUserId", "3").isEmpty());

        list.findViewById(R.id.bbt_fans_title_followbtn).performClick();
        View follows = list.findViewById(R.id.bbt_follow_list);
        waitFor(() -> shows(follows, "阿布"));
        // After the unfollow, 桃子 is gone from the follows while 阿布 remains.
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
        // On another user's list, the followed fan's row stays in place.
        assertTrue(shows(fans, "桃子"));
    }

    /** Opens the profile of userId and taps its follows count, as a finger does; returns the list screen it starts. */
    private Intent followsOf(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTOtherUserCenterActivity.class);
        intent.putExtra("userid", userId);
        BBTOtherUserCenterActivity page = launch(BBTOtherUserCenterActivity.class, intent);
        waitFor(() -> shows(page.findViewById(R.id.bbt_otherscenter_listview), "发布"));
        run(200);
        tap(drawn(() -> page.findViewById(R.id.bbt_new_othercenter_layout_followed)));
        return nextStarted(page);
    }

    /** A finger on "查看更多" at the foot of the list. */
    private void tapMore(ListView list) {
        // The adapter's last position is the footer; its view is built through getView with no
        // view to reuse, and its first child is tapped once drawn.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        tap(drawn(() -> footer.getChildAt(0)));
    }

    @Test
    public void ownEmptyFollowsTakeAMoreTapWhileTheNetworkIsDown() {
        signIn("13800000002");
        BBTUserCenterFansListActivity list = launch(BBTUserCenterFansListActivity.class, followsOf("2"));
        TextView empty = list.findViewById(R.id.bbt_fans_nothing_text);
        waitFor(() -> empty.isShown() && empty.getText().toString().equals("还没有关注任何人"));
        // the network drops: the tab's reload fails and leaves "查看更多" under the empty list
        server.stop();
        tap(list.findViewById(R.id.bbt_fans_title_followbtn));
        tapMore(list.findViewById(R.id.bbt_follow_list));
        run(300);
        assertFalse(list.isFinishing());
        assertTrue(empty.isShown());
    }

    @Test
    public void anotherUsersFansTabTakesAMoreTapBeforeItsFirstPage() {
        signIn("13800000002");
        // Opening user 1's follows while signed in as user 2 starts the other-user list screen on
        // its follows tab.
        BBTOtherCenterFansActivity list = launch(BBTOtherCenterFansActivity.class, followsOf("1"));
        View follows = list.findViewById(R.id.bbt_other_follow_listview);
        waitFor(() -> shows(follows, "阿布"));
        // the network drops before the fans tab has its first page
        server.stop();
        tap(list.findViewById(R.id.bbt_other_fans_title_fansbtn));
        tapMore(list.findViewById(R.id.bbt_other_fans_listview));
        run(300);
        assertFalse(list.isFinishing());
    }
}
