package com.baozi.bangbangtang.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：当前选中的图片路径，选图界面写入，发布界面读取
 */
public class PhotoSelection {

    public static List<String> selectedPaths = new ArrayList<String>();
}
