/*
 * Carries one boolean flag, change, with no behaviour; the flag defaults to false.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetSaveBrowseData implements Serializable {
    /**
     * 是否改变
     */
    public boolean change;

}
