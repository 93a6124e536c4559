/*
 * Serializable system notice: text content, a picture and a related user.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class SysNoticeMsg implements Serializable {
    public String content;

    public Pic pic;

    public User user;
}
