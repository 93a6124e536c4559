/*
 * Serializable pair of strings: a text and a uri.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class ExtBtn implements Serializable {
    public String text;

    public String uri;
}
