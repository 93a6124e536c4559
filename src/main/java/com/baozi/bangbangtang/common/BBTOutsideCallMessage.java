/*
 * A plain holder for a request that arrives from outside the normal app flow: where it came from
 * and the URI to open.
 */
package com.baozi.bangbangtang.common;

public class BBTOutsideCallMessage {
    public CallType type;
    public String uri;

    public enum CallType {
        /**
         *推送触发
         */
        PUSH_NOTIFICATION,
        /**
         * msg中
         */
        MESSAGE,
        NORMAL,
        /**
         * splash
         */
        SPLASH_CLICK
    }
}
