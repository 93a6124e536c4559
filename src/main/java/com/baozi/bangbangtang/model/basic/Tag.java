/*
 * Serializable tag: a display name and a link.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Tag implements Serializable {
    public String name;

    public String uri;
}
