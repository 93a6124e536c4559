/*
 * Customer-service chat screen built on the EaseUI chat fragment. It restyles the title bar,
 * replaces the input extension menu with camera, album, order-list and service-number entries, and
 * supplies custom chat rows. Picking an order starts BBTChatOrderListActivity for a result, and
 * onActivityResult turns the returned IMOrder into a text message to
 * CustomerServiceChat.KEFU_CHANNEL_ID through KefuMessageHelper. setUpView registers the fragment
 * as its own EaseChatFragmentHelper, so the base class calls back into it for message attributes,
 * the row provider, menu clicks and bubble events. Evaluation rows report their clicks to this
 * fragment, which forwards them to the listener set with setEvaluationListener.
 */
package com.baozi.bangbangtang.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.IMOrder;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EasyUtils;

import java.util.List;

public class CallCenterChatFragment extends EaseChatFragment implements ChatRowEvaluation.OnEvaluationClickListener,
        EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Ids given to the extension menu and matched again in onExtendMenuItemClick; camera and album
     * use the same values, 1 and 2, as ACTION_CAMERA and ACTION_ALBUM.
     */
    static final int MENU_ITEM_ORDER_LIST = 4;
    static final int MENU_ITEM_SERVICE = 5;
    static final int MENU_ITEM_CAMERA = 1;
    static final int MENU_ITEM_ALBUM = 2;
    static final int MENU_ITEM_FILE = 3;

    /**
     * When true, onSetMessageAttributes adds em_robot_message to each outgoing message.
     */
    private boolean robotMessage;

    /**
     * Request code for the order picker; onActivityResult acts on it only when the result is
     * RESULT_OK.
     */
    static final int REQUEST_ORDER_LIST = 105;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // itemdrawables and itemIds are parallel arrays read together by registerExtendMenuItem,
        // so they must keep the same length (four here); itemStrings holds only two entries and is
        // not read by that loop.
        itemStrings = new int[]{R.string.attach_take_pic, R.string.attach_picture};
        itemdrawables = new int[]{R.drawable.ic_chat_input_camera, R.drawable.ic_chat_input_album,
                R.drawable.ic_chat_input_orderlist, R.drawable.ic_chat_input_service_no};
        itemIds = new int[] { ACTION_CAMERA, ACTION_ALBUM,  MENU_ITEM_ORDER_LIST, MENU_ITEM_SERVICE};
        return inflater.inflate(R.layout.fragment_bbt_callcenter_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Base setup runs first; messageList is used below without a null check, so it has to
        // exist by then.
        super.onActivityCreated(savedInstanceState);
        if (titleBar != null){
            titleBar.setLeftImageResource(R.drawable.backbutton_titlebar);
            titleBar.setBackgroundColor(getResources().getColor(R.color.white));
            titleBar.setTitle(getString(R.string.bbt_bangbangtang_xiaoguanjia));
            // The right layout is hidden and given a no-op listener, so it does nothing even if
            // made visible.
            titleBar.setRightLayoutVisibility(View.GONE);
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            View titleView = titleBar.findViewById(R.id.title);
            // instanceof is false for null, so only a real TextView title gets recolored.
            if(titleView != null && titleView instanceof TextView){
                ((TextView)titleView).setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
            }
            // Uses DebouncedClickListener. It hides the soft keyboard, starts BBTMainActivity
            // first when EasyUtils reports this as the only activity, and then finishes the host
            // activity.
            titleBar.setLeftLayoutClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (getActivity()!=null && EasyUtils.isSingleActivity(getActivity())) {
                        startActivity(new Intent(getActivity(), BBTMainActivity.class));
                    }
                    if (getActivity()!=null) getActivity().finish();
                }
            });
        }

        messageList.setBackgroundResource(R.color.white);
    }


    @Override
    protected void initView() {
        super.initView();

        messageList.setShowUserNick(true);
    }

    @Override
    protected void setUpView() {
        // The helper is registered before super.setUpView, so the base setup already sees this
        // fragment as its EaseChatFragmentHelper.
        setChatFragmentListener(this);
        super.setUpView();
        // This left-button handler goes back through onBackPressed instead of finishing. It also
        // starts BBTMainActivity when this is the only activity.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), BBTMainActivity.class);
                    startActivity(intent);
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected void registerExtendMenuItem() {
        //use the menu in base class
        for(int i = 0; i < itemdrawables.length; i++){
            inputMenu.registerExtendMenuItem("", itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            //handle the activity result
            switch(requestCode){
                case REQUEST_ORDER_LIST:
                    if(data != null){
                        // The order picker returns its choice in an extra named order_msginfo; any
                        // value that is not an IMOrder is ignored.
                        Object order = data.getExtras().get("order_msginfo");
                        if(order instanceof IMOrder){
                            IMOrder orderInfo = (IMOrder)order;
                            String title = "";
                            // The title is the localized my-order prefix followed by the id, so an
                            // orderId of 1001 gives the prefix plus 1001. With no id the message
                            // text is empty, and only the JSON attributes taken from msgInfo carry
                            // the order.
                            if(orderInfo.orderId != null && orderInfo.orderId.length() > 0) {
                                title = getResources().getString(R.string.bbt_callcenter_chat_my_order) + orderInfo.orderId;
                            }
                            KefuMessageHelper.sendTextMessage(title, orderInfo.msgInfo, CustomerServiceChat.KEFU_CHANNEL_ID);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // The attribute is added only while the flag is set, so ordinary messages carry no
        // em_robot_message key.
        if(robotMessage){
            message.setAttribute("em_robot_message", robotMessage);
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }


    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarLongClick(String username) {
        inputAtUsername(username);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件，如需覆盖，return true
        if(message.getType() == EMMessage.Type.IMAGE){
        }
        // The IMAGE branch is empty, so images also fall through to false.
        return false;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages){
        for(EMMessage msg : messages) {
            // Every message in the list is cast to EMCmdMessageBody, so the list must hold only
            // command messages. The action is only logged, and the list then goes to super
            // unchanged.
            EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
            String cmd = body.action();//获取自定义action

            Log.d("EaseChatFragment", "action = "+cmd);
        }
        super.onCmdMessageReceived(messages);
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Only the order-list and service ids are handled here; camera, album and any other id
        // fall through.
        switch (itemId) {
            case MENU_ITEM_ORDER_LIST://发送订单
                // The chosen order comes back to onActivityResult under REQUEST_ORDER_LIST.
                Intent intent1 = new Intent(getActivity(), BBTChatOrderListActivity.class);
                startActivityForResult(intent1, REQUEST_ORDER_LIST);
                break;
            case MENU_ITEM_SERVICE: {
                //显示客服号
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(R.string.bbt_callcenter_chat_service_no))
                        .setMessage(SettingsStore.getInstance().getHuanxinId());
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
            break;
        }

        // Returns false for every id, following the return-true-to-override rule noted at
        // onMessageBubbleClick, so no item is marked as overridden.
        return false;
    }

    protected void pickImage() {
        Intent intent;
        // Below API 19 any openable file type is offered through ACTION_GET_CONTENT; from API 19
        // the picker for external images is used. The result arrives with request code 12, which
        // this class's onActivityResult does not handle itself beyond calling super.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 12);
    }

    protected void onMenuClosed() {

    }

    protected void onMenuOpened() {

    }

    public interface EvaluationRowListener {
        public void onEvaluationClick(View view, EMMessage message);
    }

    private EvaluationRowListener evaluationListener;

    public void setEvaluationListener(EvaluationRowListener listener) {
        evaluationListener = listener;
    }

    @Override
    public void onEvaluationClick(View view, EMMessage message) {
        // Evaluation rows reach this method because getCustomChatRow wires them to this fragment;
        // a click is dropped when no listener is set.
        if(evaluationListener != null) {
            evaluationListener.onEvaluationClick(view, message);
        }
    }

    /**
     * The ROW_TEXT_ group and the ROW_EVALUATION to ROW_PLAIN_TEXT group share the values 11 to
     * 14, so the two groups cannot be told apart by value.
     */
    private static final int ROW_TEXT_SENT = 11;
    private static final int ROW_TEXT_RECEIVED = 12;
    private static final int ROW_IMAGE_SENT = 13;
    private static final int ROW_IMAGE_RECEIVED = 14;

    private static final int ROW_EVALUATION  = 11;
    private static final int ROW_ORDER = 12;
    private static final int ROW_EXPRESSION = 13;
    private static final int ROW_PLAIN_TEXT = 14;
    private static final int ROW_UNKNOWN = 15;

    /**
     * Only ACTION_CAMERA and ACTION_ALBUM feed itemIds in onCreateView. ACTION_SERVICE and
     * ACTION_CANCEL hold 4 and 5, the same values as MENU_ITEM_ORDER_LIST and MENU_ITEM_SERVICE.
     */
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_ALBUM = 2;
    private static final int ACTION_ORDER = 3;
    private static final int ACTION_SERVICE = 4;
    private static final int ACTION_CANCEL = 5;

    /**
     * Custom row types returned below must stay below getCustomChatRowTypeCount(), which is 6.
     */
    private static final int VIEW_TYPE_RECEIVED = 1;
    private static final int VIEW_TYPE_SENT = 2;
    private static final int VIEW_TYPE_TRANSFER_RECEIVED = 3;
    private static final int VIEW_TYPE_TRANSFER_SENT = 4;
    private static final int VIEW_TYPE_EXPRESSION_RECEIVED = 5;
    private static final int VIEW_TYPE_EXPRESSION_SENT = 6;

    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {

        @Override
        public int getCustomChatRowTypeCount() {
            return 6;
        }

        /**
         * Text messages with a transfer hint, big-expression flag or enquiry get a custom type,
         * checked in the same order as getCustomChatRow. All other messages return -1.
         */
        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                // Example: a received text carrying both a transfer hint and em_is_big_expression
                // returns 3, because the transfer check comes first.
                boolean received = message.direct() == EMMessage.Direct.RECEIVE;
                if (WeichatMessageUtil.getTransferHint(message) != null) {
                    return received ? VIEW_TYPE_TRANSFER_RECEIVED : VIEW_TYPE_TRANSFER_SENT;
                } else if (message.getBooleanAttribute("em_is_big_expression", false)) {
                    return received ? VIEW_TYPE_EXPRESSION_RECEIVED : VIEW_TYPE_EXPRESSION_SENT;
                }
            }
            // Only texts with neither flag get this far. An enquiry gives 1 when received and 2
            // when sent, while images and plain texts get -1.
            boolean isEvaluation = message.getType() == EMMessage.Type.TXT
                        && WeichatMessageUtil.getEnquiry(message) != null;
            if(isEvaluation) {
                if (message.direct() == EMMessage.Direct.RECEIVE) { //接收到的消息
                    return VIEW_TYPE_RECEIVED;
                } else {
                    return VIEW_TYPE_SENT;
                }
            }
            return -1;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            EaseChatRow row = null;
            // Branches follow the same order as getCustomChatRowType. Plain texts get ChatRowText
            // and images get ChatRowImage; any other message type returns null.
            if(message.getType() == EMMessage.Type.TXT) {
                if(WeichatMessageUtil.getTransferHint(message) != null){
                    row = new ChatRowTransferKefu(getActivity(), message, position, adapter);
                } else if (message.getBooleanAttribute("em_is_big_expression", false)) {
                    row =  new ChatRowBigExpression(getActivity(), message, position, adapter);
                } else if(WeichatMessageUtil.getEnquiry(message) != null){
                    row = new ChatRowEvaluation(getActivity(), message, position, adapter);
                    ((ChatRowEvaluation)row).setOnClickChatRowEvaluationListener(CallCenterChatFragment.this);
                } else {
                    row =  new ChatRowText(getActivity(), message, position, adapter);
                }
            } else if (message.getType() == EMMessage.Type.IMAGE){
                row = new ChatRowImage(getActivity(), message, position, adapter);
            }
            return row;
        }

    }
}
