/*
 * Plain Serializable holder of a share's title, description, link and image URL.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class ShareItem implements Serializable {
    public String title;

    public String desc;

    public String link;

    public String imgUrl;
}
