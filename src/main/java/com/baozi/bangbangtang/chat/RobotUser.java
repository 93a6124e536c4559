/*
 * EaseUser for robot accounts. Ids that differ only in case give the same username, and a null id
 * throws NullPointerException.
 */
package com.baozi.bangbangtang.chat;

import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());  // 把机器人id转成小写
    }
}
