/*
 * Serializable holder of one string, releaseSuccesUrl, null until set.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetReleseSizeSugData implements Serializable {

    public String releaseSuccesUrl;

}
