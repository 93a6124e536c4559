/*
 * Holds the string keys and action names shared by the chat screens, on top of the constants
 * inherited from EaseConstant, so one class gives access to both sets.
 */
package com.baozi.bangbangtang.chat;

import com.hyphenate.easeui.EaseConstant;

public class ChatConstants extends EaseConstant {

	/**
	 * 新的朋友
	 */
	public static final String ITEM_NEW_FRIENDS = "item_new_friends";
	public static final String ITEM_GROUPS  = "item_groups";
	/**
	 * 聊天室
	 */
	public static final String ITEM_CHATROOM = "item_chatroom";

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String CONFLICT = "conflict";
	public static final String USER_FORBIDDEN = "user_forbidden";
	public static final String ITEM_ROBOTS  = "item_robots";
	/**
	 * Holds the same text as the msgtype attribute key used by RobotMenuContent and
	 * WeichatMessageUtil.
	 */
	public static final String MSG_TYPE = "msgtype";

	public static final String ACTION_GROUP_CHANGED = "action_group_changed";
	/**
	 * 联系人变化
	 */
	public static final String ACTION_CONTACT_CHANGED= "action_contact_changed";
}
