/*
 * Stores the resend interval as a Number, so it may hold an Integer, a Double or another subclass,
 * or be null; it is not Serializable.
 */
package com.baozi.bangbangtang.model;

public class SendAuthCodeData {
    /**
     * 验证码发送间隔
     */
    public Number interval;
}
