// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// The chat with one user (the "userId" argument): a title bar, the conversation's message list and
// the input menu that sends text; the extend menu's items 1 and 2 send a photo from the camera or
// the album. A subclass may give its own layout: the three views are then found in it by their type
// (and added when it lacks them).
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {

    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;

    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected EMConversation conversation;

    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;

    /** The extend menu's items: their names (string ids), pictures and item ids, by the same index. */
    protected int[] itemStrings = new int[0];
    /**
     * The arrays start empty in this stub, so the extend menu has no items unless a subclass fills
     * them, unlike EaseUI, which registers the camera, album and location items by default.
     */
    protected int[] itemdrawables = new int[0];
    protected int[] itemIds = new int[0];
    protected EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;

    private EaseChatFragmentHelper chatFragmentHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** True when the click is handled. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** True when the click is handled; otherwise the fragment handles items 1 and 2. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty vertical layout is returned in this stub, unlike EaseUI, whose fragment
        // inflates its own chat layout holding the title bar, message list and input menu.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        // Only the user id is read; the chat type argument is ignored in this stub, so every chat
        // is one-to-one, unlike EaseUI, which also opens group and chat-room chats.
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
        initView();
        setUpView();
    }

    protected void initView() {
        View root = getView();
        titleBar = findByType(root, EaseTitleBar.class);
        messageList = findByType(root, EaseChatMessageList.class);
        inputMenu = findByType(root, EaseChatInputMenu.class);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (titleBar == null) {
                titleBar = new EaseTitleBar(getActivity());
                group.addView(titleBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (messageList == null) {
                messageList = new EaseChatMessageList(getActivity());
                group.addView(messageList, group.indexOfChild(titleBar) + 1,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            if (inputMenu == null) {
                inputMenu = new EaseChatInputMenu(getActivity());
                group.addView(inputMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
    }

    private static <T extends View> T findByType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void setUpView() {
        // The title is the raw user id in this stub, unlike EaseUI, which shows the user's nick
        // when the profile provider gives one.
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        extendMenuItemClickListener = new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
                switch (itemId) {
                    case ITEM_TAKE_PICTURE:
                        // No output file is given to the camera here, so only the small thumbnail
                        // in the result's "data" extra comes back and is sent, unlike EaseUI,
                        // which has the camera write a full-size photo to a file.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                        break;
                    case ITEM_PICTURE:
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
                        break;
                    default:
                        break;
                }
            }
        };
        registerExtendMenuItem();

        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
        conversation.markAllMessagesAsRead();
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
        messageList.init(toChatUsername,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
    }

    protected void registerExtendMenuItem() {
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(getString(itemStrings[i]), itemdrawables[i], itemIds[i],
                    extendMenuItemClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageList != null) {
            messageList.refresh();
        }
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File file = newImageFile();
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                sendImageMessage(file.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
                Uri uri = data.getData();
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                if (in == null) {
                    return;
                }
                File file = newImageFile();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                sendImageMessage(file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File newImageFile() {
        return new File(getActivity().getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Adds "@nick " to the input.
     */
    public void inputAtUsername(String username) {
        if (username == null || username.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        EaseUser user = EaseUserUtils.getUserInfo(username);
        String nick = user != null && user.getNick() != null ? user.getNick() : username;
        inputMenu.insertText("@" + nick + " ");
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        message.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void refreshOnMainThread(final boolean selectLast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageList != null && isAdded()) {
                    if (selectLast) {
                        messageList.refreshSelectLast();
                    } else {
                        messageList.refresh();
                    }
                }
            }
        });
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
                refreshOnMainThread(true);
            } else {
                // A message from someone else: it is told in the status bar.
                EaseUI.getInstance().getNotifier().onNewMsg(message);
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        refreshOnMainThread(false);
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        refreshOnMainThread(false);
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        refreshOnMainThread(toChatUsername != null && toChatUsername.equals(message.getTo()));
    }
}
