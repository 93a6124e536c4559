/*
 * One album folder for the picture pickers: its path, display name, first picture, picture count
 * and a selected flag, with plain getters and setters.
 */
package com.baozi.bangbangtang.model;

/**
 * 相册文件夹
 */
public class ImageFolder {
    private String dir;

    private String firstImagePath;

    private String name;

    private int count;

    private boolean selected;

    public String getDir() {
        return dir;
    }

    /**
     * 文件夹名取路径最后一段（含"/"），如"/Camera"；没有"/"时取整个dir
     */
    public void setDir(String dir) {
        this.dir = dir;
        // Overwrites any name set earlier; a later setName overrides this derived one. A null dir
        // throws NullPointerException here.
        this.name = dir.substring(Math.max(0, dir.lastIndexOf("/")));
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
