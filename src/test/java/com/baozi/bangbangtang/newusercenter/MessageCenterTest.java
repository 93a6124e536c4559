package com.baozi.bangbangtang.newusercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonObject;
import org.junit.Test;
import server.Store;

/** The message centre: notices, likes and comments, follows, with counts, more and taps. */
public class MessageCenterTest extends AppTest {

    /** A message as the stand-in keeps one when a user likes, comments or follows. */
    private void message(String to, String from, String kind, int type, String topicType, String topicId) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", server.store.newId());
        m.addProperty("toUserId", to);
        m.addProperty("fromUserId", from);
        m.addProperty("kind", kind);
        m.addProperty("msgType", type);
        m.addProperty("topicType", topicType);
        m.addProperty("topicId", topicId);
        m.addProperty("commentId", "");
        m.addProperty("content", "");
        m.addProperty("msgTime", server.store.now());
        server.store.add("messages", m);
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the first message row of the list and returns the activity it starts. */
    private String tapFirst(BBTMessageActivity screen, ListView list) {
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = nextStarted(screen);
        assertEquals(BBTOtherUserCenterActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(BBTOtherUserCenterActivity.USER_ID_EXTRA);
    }

    @Test
    public void noticesInteractionsAndFollowsShowWithCountsMoreAndOpenTheSender() {
        Store.User me = signIn("13800000002");
        for (int i = 1; i <= 21; i++) {
            server.store.addNotice(me.userId, "第" + i + "条通知");
        }
        // 桃子 (user 3) likes this user's look ml1 and follows this user
        message(me.userId, "3", "like", 1204, "multiLook", "ml1");
        message(me.userId, "3", "follow", 1301, "", "");

        BBTMainActivity main = launch(BBTMainActivity.class);
        main.findViewById(R.id.bbt_tab_main_4).performClick();
        run(300);
        main.findViewById(R.id.bbt_option_message_layout).performClick();
        BBTMessageActivity screen = launch(BBTMessageActivity.class, nextStarted(main));

        // notices first, newest on top, one page of 20; the other tabs count what is new for them
        ListView notices = screen.findViewById(R.id.bbt_noticeMsg_listView);
        waitFor(() -> shows(notices, "第21条通知"));
        assertEquals(20, rows(notices));
        View followBadge = screen.findViewById(R.id.bbt_followbtn_qipao_layout);
        View userMsgBadge = screen.findViewById(R.id.bbt_usermsgbtn_qipao_layout);
        waitFor(() -> followBadge.getVisibility() == View.VISIBLE);
        assertTrue(shows(followBadge, "1"));
        assertTrue(shows(userMsgBadge, "1"));

        // "查看更多" at the foot of the list brings the last notice
        View footer = notices.getAdapter().getView(notices.getAdapter().getCount() - 1, null, notices);
        View more = ((ViewGroup) footer).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows(notices) == 21);

        // likes and comments: 桃子's like, the tap opens her page; its badge is gone once seen
        screen.findViewById(R.id.bbt_msg_usermsgbtn).performClick();
        ListView userMsgs = screen.findViewById(R.id.bbt_userMsg_listView);
        waitFor(() -> shows(userMsgs, "桃子"));
        assertEquals(View.INVISIBLE, userMsgBadge.getVisibility());
        assertEquals("3", tapFirst(screen, userMsgs));

        // follows: the same
        screen.findViewById(R.id.bbt_msg_followbtn).performClick();
        ListView follows = screen.findViewById(R.id.bbt_followMsg_listView);
        waitFor(() -> shows(follows, "桃子"));
        assertEquals("3", tapFirst(screen, follows));
    }
}
