/*
 * Pairs a boolean change flag with a flagState string that defaults to null.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetUpdateTargetTimeData implements Serializable {
    /**
     * 是否改变
     */
    public boolean change;

    /**
     * 成功后的状态字段
     */
    public String flagState;
}
