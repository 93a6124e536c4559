/*
 * Serializable flag record: id, description, state string, four int times, the sender User and a
 * ReleaseObject.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;

import java.io.Serializable;

public class Flag implements Serializable {

    public String flagId;

    public String flagDesc;

    public String flagState;

    public int targetTime;

    public int releaseTime;

    public int createTime;

    public int finishTime;

    public User sender;

    public ReleaseObject releaseObject;
}
