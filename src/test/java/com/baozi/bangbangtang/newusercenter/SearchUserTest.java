/*
 * Searches users by text and checks both outcomes on one screen. A match lists the user, and
 * tapping the row starts the profile screen with the user's id in the "userid" extra. A query with
 * no match hides the list and shows the empty view. search sets the text and then fires the
 * editor's search action.
 */
package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import org.junit.Test;

/** Search users by nickname; a result opens the profile, no match shows the empty text. */
public class SearchUserTest extends AppTest {

    private void search(BBTSearchUserActivity page, String query) {
        EditText edit = page.findViewById(R.id.bbt_search_user_edittext);
        edit.setText(query);
        // The query is sent through the editor's search action, so the text must be set before the
        // action fires.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsUserOpensProfileAndShowsEmptyText() {
        signIn("13800000001");
        BBTSearchUserActivity page = launch(BBTSearchUserActivity.class);
        ListView list = page.findViewById(R.id.bbt_search_user_listview);
        search(page, "桃");
        waitFor(() -> shows(list, "桃子"));
        // Clicks the first row, at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = nextStarted(page);
        assertEquals(BBTOtherUserCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The row for 桃子 carries user id 3 into the profile intent.
        assertEquals("3", profile.getStringExtra("userid"));

        View empty = page.findViewById(R.id.bbt_search_user_nothing_view);
        search(page, "没有这个人");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A second search on the same page replaces the results: the list is hidden as well as the
        // empty view being shown.
        assertEquals(View.GONE, list.getVisibility());
    }
}
