/*
 * Writes bitmaps as JPEG files, deletes files and folders, and resolves the folder that holds
 * snapshots for video editing. That folder sits on external storage when it is mounted and in the
 * app cache otherwise. clearSnapshots uses getSnapshotDir to find it, which creates it if it is
 * missing, and then deletes it.
 */
package com.baozi.bangbangtang.post.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.util.BBTUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapshotUtil {
    public static final String JPG_SUFFIX = ".jpg";
    private static final String SNAPSHOT_DIR = "/data/com.baozi.bangbangtang/snapshot/EditVideo/";

    /**
     * Names the file after the current time in milliseconds plus ".jpg" and writes it at quality
     * 100. A null bitmap or an IOException yields "", and on failure the partly written file is
     * deleted.
     */
    public static String saveBitmap(Bitmap bitmap, String fileDir) {
        String savePath = "";
        if (bitmap != null) {
            File folder = new File(fileDir);
            if(!folder.exists()) {
                // mkdir creates only the last folder in the path, so the parent of fileDir must
                // already exist.
                folder.mkdir();
            }
            String name = System.currentTimeMillis()+JPG_SUFFIX;
            File imageFile = new File(folder, name);
            try {
                FileOutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                imageFile.delete();
                return savePath;
            }

            // The path is returned only when the write succeeded.
            savePath = imageFile.getAbsolutePath();
        }
        return savePath;
    }

    public static void clearSnapshots()
    {
        // Any exception from the delete is printed and swallowed, so a failed clear leaves files
        // behind without telling the caller.
        String path = getSnapshotDir(AppContext.getInstance());
        try {
            BBTUtil.deletePath(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Like saveBitmap, but the caller chooses the file name and JPEG quality is 80; a null bitmap
     * yields "".
     */
    public static String saveBitmapToFile(Bitmap bitmap, String fileDir, String name) {
        String savePath = "";
        if (bitmap != null) {
            File folder = new File(fileDir);
            if(!folder.exists()) {
                folder.mkdir();
            }
            File imageFile = new File(folder, name);
            try {
                FileOutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            savePath = imageFile.getAbsolutePath();
        }
        return savePath;
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has children.
     * listFiles returns null on an I/O error, which is why that case is checked before looping.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (int index = 0; index < children.length; index++) {
                    deleteRecursively(children[index]);
                }
            }
        }
        file.delete();
    }

    /**
     * When external storage is mounted with root R, the result is R followed by SNAPSHOT_DIR, and
     * getAbsolutePath drops the trailing slash. Otherwise the app cache directory takes R's place.
     */
    public static String getSnapshotDir(Context context) {
        File baseDirFile = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            baseDirFile = Environment.getExternalStorageDirectory();
        } else {
            baseDirFile = context.getCacheDir();
        }

        File file = new File(baseDirFile.getAbsolutePath() + SNAPSHOT_DIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
            }
        }

        return file.getAbsolutePath();
    }
}
