/*
 * Carries the three strings used when opening a chat (trackType, orderId and itemId), each null
 * until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class OpenChatVcData  implements Serializable {
    /**
     * 跟后台定义好的action type
     */
    public String trackType;

    /**
     * 订单id
     */
    public String orderId;

    /**
     * 单品id
     */
    public String itemId;
}
