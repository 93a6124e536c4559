// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had. The client is in memory,
// and so is the IM service's account registry: the app's backend registers its users' accounts
// (createAccount), and login succeeds only with a registered id and its password.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private String currentUser;
    private final Map<String, String> accounts = new HashMap<String, String>();

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * Registers an account with the IM service; an id already taken is refused.
     */
    public synchronized void createAccount(String username, String pwd) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException("user already exists: " + username);
        }
        accounts.put(username, pwd);
    }

    /**
     * Signs in with a registered id and its password; otherwise fails with 202 (authentication failed).
     */
    public synchronized void login(String username, String password, EMCallBack callback) {
        if (username == null || password == null || !password.equals(accounts.get(username))) {
            if (callback != null) {
                callback.onError(202, "用户名或密码错误");
            }
            return;
        }
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        chatManager.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }
}
