/*
 * Serializable text span given by offset and len, with an element string and a link.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class TextStruct implements Serializable {
    public int offset;

    public int len;

    public String element;

    public String uri;
}
