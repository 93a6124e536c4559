/*
 * Reports and clears the app's cache, summing the internal and external cache directories. Sizes
 * are added up recursively file by file, and clearing deletes each entry inside both directories
 * through BBTUtil.deletePath while keeping the directories themselves.
 */
package com.baozi.bangbangtang.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存（内部和外部缓存目录）的大小和清除
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir may be null when shared storage is unavailable; getFolderSize counts
        // that as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    /**
     * 1536 gives "1.5KB", 0 gives "0B".
     */
    public static String formatSize(double size) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return format.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024 * 1024)) + "MB";
        }
        return format.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, whose own length is then counted.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                BBTUtil.deletePath(child.getAbsolutePath());
            }
        }
    }
}
