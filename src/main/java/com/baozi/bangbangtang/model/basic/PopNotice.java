/*
 * Serializable pair of a pop version string and its picture.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class PopNotice implements Serializable {
    public String popVersion;

    public Pic popPic;
}
