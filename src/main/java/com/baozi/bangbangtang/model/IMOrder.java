/*
 * Holds an order summary for a chat message as six strings: creation time, description, id,
 * picture URL, product name and message text.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class IMOrder implements Serializable {
    /**
     * 下单时间
     */
    public String createTime;

    /**
     * 订单描述
     */
    public String desc;

    /**
     * 订单ID
     */
    public String orderId;

    /**
     * 图片url
     */
    public String picUrl;

    /**
     * 商品名称
     */
    public String name;

    /**
     * 消息信息
     */
    public String msgInfo;
}
