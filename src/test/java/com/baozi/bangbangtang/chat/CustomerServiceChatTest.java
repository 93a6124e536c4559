/*
 * Exercises the customer-service chat against the in-memory IM client: opening it from the me tab,
 * sending text and a picture, picking an order to send as a card, opening it from an order's help
 * button, and showing agent control messages. Each test signs in through openMain, which waits
 * until the main screen has stored the IM account id, then reaches the chat from the me tab or
 * from the order detail. Assertions read the one conversation with the service channel through
 * kefu() and last(). The @Before step logs out and clears listeners because the IM client is
 * shared by all tests. Orders are made by posting straight to the server's createOrder endpoint.
 */
package com.baozi.bangbangtang.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import server.Store;

/** The customer-service chat, from the me tab, with its order picker and custom rows. */
public class CustomerServiceChatTest extends AppTest {

    /**
     * Conversation id of the service channel; every message the tests inspect is read from this
     * conversation.
     */
    private static final String KEFU = CustomerServiceChat.KEFU_CHANNEL_ID;

    @Before
    public void freshIm() throws Exception {
        // the in-memory IM lives for the whole run: start each test logged out, with no listener
        // left from the screens of earlier tests
        EMClient.getInstance().logout(false, null);
        freshListeners();
    }

    /**
     * Reflection reaches the chat manager's private listeners list, which has no public clear. The
     * method is static and package-visible, so other tests in the package can call it too.
     */
    static void freshListeners() throws Exception {
        java.lang.reflect.Field f = com.hyphenate.chat.EMChatManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(EMClient.getInstance().chatManager())).clear();
        // Drops the static reference to a chat screen, so a screen finished in an earlier test is
        // not used by this one.
        BBTCallCenterChatActivity.current = null;
    }

    /** Signs in, opens the main screen as after the phone-state grant (sync gives the IM account). */
    private BBTMainActivity openMain(String mobile) {
        signIn(mobile);
        // Granted before launch, so the main screen starts as it does once the user has allowed
        // phone state.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BBTMainActivity main = launch(BBTMainActivity.class);
        // The chat logs in with this stored IM id, so opening it before the id is stored would
        // fail.
        waitFor(() -> com.baozi.bangbangtang.common.SettingsStore.getInstance().getHuanxinId() != null);
        return main;
    }

    /** The me tab's service row, then the chat screen it starts. */
    private BBTCallCenterChatActivity openChatFromMeTab(BBTMainActivity main) {
        tap(drawn(() -> main.findViewById(R.id.bbt_tab_main_4)));
        tap(drawn(() -> main.findViewById(R.id.bbt_option_service_layout)));
        // A one-element array lets the lambda keep the intent found by the poll that succeeded,
        // since a lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(main)) != null);
        Intent next = started[0];
        assertEquals(BBTCallCenterChatActivity.class.getName(), next.getComponent().getClassName());
        return launch(BBTCallCenterChatActivity.class, next);
    }

    private static EMConversation kefu() {
        return EMClient.getInstance().chatManager().getConversation(KEFU, true);
    }

    private static EMMessage last() {
        // Throws IndexOutOfBoundsException on an empty conversation, so callers first wait for at
        // least one message.
        List<EMMessage> all = kefu().getAllMessages();
        return all.get(all.size() - 1);
    }

    private static String text(EMMessage m) {
        // Only for text messages; any other body type throws ClassCastException.
        return ((EMTextMessageBody) m.getBody()).getMessage();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // A depth-first search that checks the view itself before its children. A view matches
        // when it has the given type and either no text is asked for or it is a TextView whose
        // text equals the text exactly; for example, find(root, Button.class, "+") returns the
        // first Button whose text is "+".
        if (type.isInstance(v) && (text == null || (v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().equals(text)))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are searched in index order, and the first match in any subtree ends
                // the search; null means no view in the tree matched.
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the extend menu item at this index (camera, album, order list), then the screen it asks for. */
    private ShadowActivity.IntentForResult extendItem(Activity chat, int index) {
        View root = chat.getWindow().getDecorView();
        tap(drawn(() -> find(root, Button.class, "+")));
        tap(drawn(() -> ((ViewGroup) find(root, EaseChatExtendMenu.class, null)).getChildAt(index)));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // Waits for the request the tapped item made with startActivityForResult; the returned
        // intent is needed later to send the result back to the chat.
        waitFor(() -> (pick[0] = Shadows.shadowOf(chat).getNextStartedActivityForResult()) != null);
        return pick[0];
    }

    /** The user's order, made through the stand-in as the order confirm screen does. */
    private String createOrder(Store.User user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/1.0/uimall/createOrder").openConnection();
        c.setDoOutput(true);
        // The access token goes in the AT cookie, URL-encoded, so the server creates the order for
        // this user.
        c.setRequestProperty("Cookie", "AT=" + com.baozi.bangbangtang.util.BBTUtil.urlEncode(user.accessToken));
        try (OutputStream out = c.getOutputStream()) {
            // One unit of SKU s1-1-S sent to address a1.
            out.write("{\"skuList\":[{\"skuId\":\"s1-1-S\",\"amount\":1}],\"addressId\":\"a1\"}".getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException if the server answers with an error status, so a
        // failed order stops the test here.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The new order's id is read from data.orderId in the JSON reply.
        return new JSONObject(body).getJSONObject("data").getString("orderId");
    }

    @Test
    public void meTabOpensChatLoggedInThenTextAndPictureAreSent() throws Exception {
        // The stored user is looked up first so its id and profile can be compared with what the
        // chat uses.
        Store.User user = server.store.userByMobile("13800000001");
        BBTMainActivity main = openMain("13800000001");
        BBTCallCenterChatActivity chat = openChatFromMeTab(main);
        // the IM login used the account the sync stored for this user
        assertEquals(user.userId, EMClient.getInstance().getCurrentUser());
        // the visitor card from the server goes first
        waitFor(() -> kefu().getAllMessages().size() == 1);
        assertEquals(KEFU, last().getTo());
        // The visitor card carries the user's nickname under weichat.visitor.userNickname.
        assertEquals("小糖", last().getJSONObjectAttribute("weichat").getJSONObject("visitor").getString("userNickname"));
        // the user's own rows are labelled with the user's nick and face, not the service's
        EaseUser me = EaseUserUtils.getUserInfo(user.userId);
        assertEquals("小糖", me.getNick());
        assertTrue(me.getAvatar().endsWith("/pic/face-1.png"));

        View root = chat.getWindow().getDecorView();
        find(root, EditText.class, null).setText("我的衣服还没到");
        tap(drawn(() -> find(root, Button.class, "发送")));
        // Two messages: the visitor card, then the typed text.
        waitFor(() -> kefu().getAllMessages().size() == 2);
        assertEquals("我的衣服还没到", text(last()));
        // SUCCESS means the in-memory client finished sending, not only that the message was
        // queued.
        assertEquals(EMMessage.Status.SUCCESS, last().status());
        waitFor(() -> shows(root, "我的衣服还没到"));

        // the album item: the gallery is asked for a picture, the picked one is sent
        ShadowActivity.IntentForResult pick = extendItem(chat, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A content URI for the picked image; its bytes are registered on the next line, so the
        // app reads them through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(chat.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3}));
        // Delivers the gallery's answer to the chat as if the user had picked this URI.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        run(100);
        assertEquals(EMMessage.Type.IMAGE, last().getType());
        File sent = new File(((EMImageMessageBody) last().getBody()).getLocalUrl());
        // The five registered bytes are expected to reach the local file of the image message, so
        // the file length must be 5.
        assertEquals(5, sent.length());
    }

    @Test
    public void orderPickerSendsTheChosenOrderCard() throws Exception {
        Store.User user = server.store.userByMobile("13800000001");
        BBTMainActivity main = openMain("13800000001");
        // Made before the chat opens, so the order list can show it.
        String orderId = createOrder(user);
        BBTCallCenterChatActivity chat = openChatFromMeTab(main);
        waitFor(() -> kefu().getAllMessages().size() == 1);

        ShadowActivity.IntentForResult pick = extendItem(chat, 2);
        assertEquals(BBTChatOrderListActivity.class.getName(), pick.intent.getComponent().getClassName());
        BBTChatOrderListActivity orders = launch(BBTChatOrderListActivity.class, pick.intent);
        View list = orders.findViewById(R.id.bbt_chat_order_list_xlistview);
        waitFor(() -> shows(list, orderId));
        // The order id text is found first; its row is some ancestor of it.
        View row = find(list, android.widget.TextView.class, orderId);
        // Climbs to the nearest ancestor with a click listener, because the row, not the text
        // view, handles the tap; if no ancestor had one, the cast or getParent would fail at the
        // top of the tree.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // An effectively final copy, so the lambda below can use it.
        View orderRow = row;
        tap(drawn(() -> orderRow));
        waitFor(orders::isFinishing);
        // The order list's result code and intent are given to the chat as the answer to the
        // request it started.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Shadows.shadowOf(orders).getResultCode(),
                Shadows.shadowOf(orders).getResultIntent());
        run(100);
        EMMessage card = last();
        // The card text is the my-order string followed by the order id.
        assertEquals(getString(R.string.bbt_callcenter_chat_my_order) + orderId, text(card));
        // the order's track attributes ride on the card, as the agent's console reads them
        assertEquals(text(card), card.getJSONObjectAttribute("msgtype").getJSONObject("order").getString("order_title"));
    }

    @Test
    public void orderDetailHelpOpensChatWithTheOrderCardFirst() throws Exception {
        Store.User user = server.store.userByMobile("13800000001");
        openMain("13800000001");
        String orderId = createOrder(user);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BBTOrderDetailActivity.class)
                .putExtra(BBTOrderDetailActivity.ORDER_ID_KEY, orderId);
        BBTOrderDetailActivity detail = launch(BBTOrderDetailActivity.class, open);
        // Gives the detail screen time to load the order before its help button is tapped.
        run(300);
        detail.findViewById(R.id.bbt_orderdetail_layout_help).performClick();
        run(100);
        // The chat opened from the order detail sends the order card as its first message, so the
        // wait below expects exactly one.
        launch(BBTCallCenterChatActivity.class, nextStarted(detail));
        waitFor(() -> kefu().getAllMessages().size() == 1);
        assertEquals(getString(R.string.bbt_callcenter_chat_my_order) + orderId, text(last()));
        assertEquals(text(last()), last().getJSONObjectAttribute("msgtype").getJSONObject("order").getString("order_title"));
    }

    @Test
    public void agentRowsShowForEvaluationAndTransferMessages() throws Exception {
        BBTMainActivity main = openMain("13800000001");
        BBTCallCenterChatActivity chat = openChatFromMeTab(main);
        waitFor(() -> kefu().getAllMessages().size() == 1);

        EMMessage transfer = incoming("需要转人工客服吗？");
        transfer.setAttribute("weichat", new JSONObject("{\"ctrlType\":\"TransferToKfHint\",\"ctrlArgs\":{\"id\":\"9\",\"sessionId\":\"s-1\"}}"));
        EMMessage invite = incoming("邀请评价");
        invite.setAttribute("weichat", new JSONObject("{\"ctrlType\":\"inviteEnquiry\",\"ctrlArgs\":{\"inviteId\":\"5\",\"serviceSessionId\":\"s-1\"}}"));
        // Both messages are delivered through the chat manager's receive path, so the screen's
        // listener gets them as if they had arrived from the service.
        EMClient.getInstance().chatManager().messagesReceived(Arrays.asList(transfer, invite));
        View root = chat.getWindow().getDecorView();
        waitFor(() -> shows(root, "需要转人工客服吗？"));
        // The invite message is shown as an evaluation bubble with this text, not as its own text.
        assertTrue(shows(root, getString(R.string.bbt_callcenter_chat_evaluation_bubble_content)));

        // the transfer button asks the service for an agent with the hint's ids
        tap(drawn(() -> root.findViewById(R.id.btn_transfer)));
        // Waits until the newest message is a command, which the transfer tap sends.
        waitFor(() -> last().getType() == EMMessage.Type.CMD);
        EMMessage cmd = last();
        assertEquals("TransferToKf", ((EMCmdMessageBody) cmd.getBody()).action());
        assertEquals("s-1", cmd.getJSONObjectAttribute("weichat").getJSONObject("ctrlArgs").getString("sessionId"));

        // the evaluation: five stars, submitted, answer sent and the chat closes
        tap(drawn(() -> root.findViewById(R.id.bbt_chat_evaluation_bubble_right_layout)));
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(drawn(() -> popup.getContentView().findViewById(R.id.bbt_chat_evaluation_star_5)));
        tap(drawn(() -> popup.getContentView().findViewById(R.id.bbt_chat_evaluation_pop_done_btn)));
        waitFor(chat::isFinishing);
        // The chat finishes with RESULT_OK after the evaluation is submitted.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chat).getResultCode());
    }

    private static EMMessage incoming(String text) {
        // A received text message from the service channel; each caller adds its weichat
        // attribute.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.addBody(new EMTextMessageBody(text));
        m.setFrom(KEFU);
        return m;
    }

    private static String getString(int id) {
        // Reads resources through the application, since the test class is not a Context.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
