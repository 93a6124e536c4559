// Stand-in for Umeng share's UMImage (com.umeng.umsdk:share-core), which can't be had: no registry
// serves it. An image to share, given as a bitmap or as a URL that is fetched when the share is built.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class UMImage {

    private Bitmap bitmap;
    private String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /** The bitmap, fetched from the URL on first use (call off the main thread); null if it can't be read. */
    public Bitmap toBitmap() {
        if (bitmap == null && url != null) {
            try {
                InputStream in = new URL(url).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
