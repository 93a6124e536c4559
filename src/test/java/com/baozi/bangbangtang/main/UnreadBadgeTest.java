package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.chat.BBTCallCenterChatActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.thirdparty.xlistview.XScrollView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.Store;

/** The unread badges: server message counts plus unread service-chat messages. */
public class UnreadBadgeTest extends AppTest {

    @Test
    public void tabBarBubbleAddsChatUnreadToServerCountsAndMeTabShowsEach() throws Exception {
        Store.User me = signIn("13800000001");
        server.store.addNotice(me.userId, "你的订单已发货");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // no chat page is open, no screen of an earlier test listens to the IM
        java.lang.reflect.Field f = com.hyphenate.chat.EMChatManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(EMClient.getInstance().chatManager())).clear();
        BBTCallCenterChatActivity.current = null;
        BBTMainActivity main = launch(BBTMainActivity.class);
        // the user signed in to the service chat before (the IM keeps the sign-in), with the account the sync gives
        waitFor(() -> com.baozi.bangbangtang.common.SettingsStore.getInstance().getHuanxinPwd() != null);
        CustomerServiceChat.login(null);
        tap(drawn(() -> main.findViewById(R.id.bbt_tab_main_4)));
        drawn(() -> main.findViewById(R.id.bbt_option_service_layout));

        // three messages from customer service arrive while no chat page is open
        List<EMMessage> incoming = new ArrayList<EMMessage>();
        for (int i = 0; i < 3; i++) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            m.addBody(new EMTextMessageBody("您好" + i));
            m.setFrom(CustomerServiceChat.KEFU_CHANNEL_ID);
            incoming.add(m);
        }
        EMClient.getInstance().chatManager().messagesReceived(incoming);
        run(100);
        View service = main.findViewById(R.id.bbt_callcenter_qipao_layout);
        assertEquals(View.VISIBLE, service.getVisibility());
        assertTrue(shows(service, "3"));

        // pulling the me tab fetches the counts: two notices from the server, three chat messages
        ((XScrollView) main.findViewById(R.id.bbt_new_usercenter_main_layout)).autoRefresh();
        View bubble = main.findViewById(R.id.bbt_tabbtn_qipao_layout);
        waitFor(() -> bubble.getVisibility() == View.VISIBLE);
        assertTrue(shows(bubble, "5"));
        assertTrue(shows(main.findViewById(R.id.bbt_qipao_layout), "2"));
    }
}
