package com.baozi.bangbangtang.model;

/**
 *改日常
 */
public class CreateUserItem {


    /**
     * 生成的日常id
     */
    public String itemId;
}
