/*
 * An edited ItemBox with a share URL, a share text and a list of tag strings.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetEditBoxData implements Serializable {
    public ItemBox itemBox;
    public String shareUrl;
    public String shareOnSuccess;
    public List<String> tagList;
}
