/*
 * Serializable text bar: a title, content, and a link with its uriName.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Textbar implements Serializable {
    public String title;

    public String content;

    public String uri;

    public String uriName;
}
