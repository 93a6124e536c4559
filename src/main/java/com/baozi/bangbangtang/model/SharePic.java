/*
 * Serializable holder pairing a share picture URL and an onSuccess string with a Pic.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Pic;

import java.io.Serializable;

public class SharePic implements Serializable {

    public String sharePicUrl;

    public String onSuccess;

    public Pic pic;
}
