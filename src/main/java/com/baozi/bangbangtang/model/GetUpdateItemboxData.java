/*
 * Carries change as an int count rather than the boolean used by GetSaveBrowseData.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetUpdateItemboxData implements Serializable {
    /**
     * 装备搭配详情的改变次数
     */
    public int change;

}
