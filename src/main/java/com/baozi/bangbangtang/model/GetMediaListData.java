/*
 * Like GetLongPicListData, an int focuson with a list, but here the list holds MediaItem objects.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.MediaItem;

import java.io.Serializable;
import java.util.List;

public class GetMediaListData implements Serializable {
    public int focuson;

    public List<MediaItem> medialist;
}
