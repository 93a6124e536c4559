/*
 * install mounts storage and registers this provider. addPhoto and addVideo then write real files
 * under DCIM/Camera and insert a row through the application's content resolver. That row lands in
 * the in-memory SQLite table that the URI selects. query, insert, update and delete all pass
 * straight through to the same tables, so the app reads back exactly the rows the tests added.
 * install must run before either add method, because the insert goes through the resolver.
 */
package com.baozi.bangbangtang.post;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's media store for the posting tests: external storage mounted and a provider on the
 * "media" authority keeping image and video rows in SQLite, as the system's media provider does;
 * the tests put their own small files there.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * Created in onCreate and kept for the life of this provider instance; every call uses it.
     */
    private SQLiteDatabase db;

    /** Mounts external storage and registers the media store. */
    public static void install() {
        // GoodItemPostTest switches this to unmounted for its no-storage case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the provider, calls its onCreate and registers it for the media authority, so
        // resolver calls on media URIs reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h PNG of one colour to the camera folder and adds it to the media store. */
    public static String addPhoto(String name, int w, int h, int color) throws Exception {
        File file = cameraFile(name);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel is filled with the one colour.
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A photo is stored with duration 0, and with the given w and h as its size.
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/png", w, h, 0);
    }

    /** Makes a 320x240 video of the given length with the machine's ffmpeg and adds it to the media store. */
    public static String addVideo(String name, long durationMs) throws Exception {
        File file = cameraFile(name);
        // lavfi's testsrc generates a pattern for the given number of seconds, so 2500 ms gives
        // duration=2.5; yuv420p sets the pixel format of the output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + durationMs / 1000.0 + ":size=320x240:rate=15", "-pix_fmt", "yuv420p",
                file.getAbsolutePath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until ffmpeg exits, and a non-zero exit code fails the test, naming the file.
        if (ffmpeg.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not make " + name);
        }
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", 320, 240, durationMs);
    }

    /** Lets the device's frame reader show the video's first frame, decoded by the machine's ffmpeg. */
    public static void decodeFirstFrame(String video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-i", video, "-frames:v", "1", png.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (ffmpeg.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not read " + video);
        }
        // Registered at time 0 for this path, so a frame read of the video at time 0 returns the
        // decoded image.
        ShadowMediaMetadataRetriever.addFrame(video, 0, BitmapFactory.decodeFile(png.getAbsolutePath()));
        // The temporary PNG is only needed for the decode.
        png.delete();
    }

    private static File cameraFile(String name) {
        // Resolved against the external storage directory; mkdirs does nothing when the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static String add(Uri table, File file, String mime, int w, int h, long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Read after the file is written, so the size is the real byte count.
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.WIDTH, w);
        v.put(MediaStore.MediaColumns.HEIGHT, h);
        // Written for photos too, since the images table has the same columns as video.
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        // DATE_MODIFIED is in seconds, hence the division of the millisecond clock.
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // Reaches this provider only after install has registered it.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            // Both tables share one column set, with orientation defaulting to 0, so a projection
            // naming any of these columns works on either table.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                    + " artist TEXT, date_added INTEGER, date_modified INTEGER, orientation INTEGER DEFAULT 0)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // Any URI with a "video" path segment maps to the video table, and every other URI maps to
        // images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
