/*
 * Static helpers with no state of their own: they turn server character ranges into Java string
 * indices, convert dp, px and sp from the app's display metrics, build image-loader cache options,
 * format prices and times, hash, encode and parse URLs, delete file trees, and open screens, share
 * panels or toasts. Resource and screen helpers reach the Context through
 * AppContext.getInstance(), so the application object must exist before they are called.
 */
package com.baozi.bangbangtang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.model.ShareData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 通用工具方法
 */
public class BBTUtil {

    /**
     * A text range as the server sends it: start and count in characters (code points).
     */
    public static class TextRange {
        public int start;
        public int count;

        public TextRange(int start, int count) {
            this.start = start;
            this.count = count;
        }
    }

    /**
     * Holds the same start and count as TextRange; adjustTextRange has an overload that converts
     * it the same way.
     */
    public static class TextRange2 {
        public int start;
        public int count;

        public TextRange2(int start, int count) {
            this.start = start;
            this.count = count;
        }
    }

    /**
     * An offset and length in server characters, converted by adjustOffset like the ranges.
     */
    public static class OffsetInfo {
        public int offset;
        public int length;

        public OffsetInfo(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * The server counts offsets in characters, where an emoji outside the BMP is one; Java strings
     * count it as two chars. These turn a server range into a range of the string's chars. A range
     * that runs past the text keeps its overflow, so the callers' end check still skips it.
     */
    public static TextRange adjustTextRange(String text, TextRange range) {
        int[] r = adjust(text, range.start, range.count);
        return new TextRange(r[0], r[1]);
    }

    public static TextRange2 adjustTextRange(String text, TextRange2 range) {
        int[] r = adjust(text, range.start, range.count);
        return new TextRange2(r[0], r[1]);
    }

    public static OffsetInfo adjustOffset(String text, OffsetInfo info) {
        int[] r = adjust(text, info.offset, info.length);
        return new OffsetInfo(r[0], r[1]);
    }

    /**
     * Converts both ends and returns {begin, length}. For a string of one emoji (two chars)
     * followed by "ab", start 1 count 2 gives begin 2 and end 4, so {2, 2}. A negative start makes
     * offsetByCodePoints throw.
     */
    private static int[] adjust(String text, int start, int count) {
        int points = text.codePointCount(0, text.length());
        int begin = charIndex(text, points, start);
        int end = charIndex(text, points, start + count);
        return new int[]{begin, end - begin};
    }

    /**
     * Inside the text the code point index maps to its char index; past the end the extra is added
     * to the length unchanged. For "ab" (2 points), index 4 gives 2 + 4 − 2 = 4.
     */
    private static int charIndex(String text, int points, int codePointIndex) {
        if (codePointIndex <= points) {
            return text.offsetByCodePoints(0, codePointIndex);
        }
        return text.length() + codePointIndex - points;
    }

    public static int dpToPx(float dp) {
        DisplayMetrics dm = AppContext.getInstance().getResources().getDisplayMetrics();
        // The 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * dm.density + 0.5f);
    }

    public static float pxToSp(float px) {
        // scaledDensity includes the user's font size setting, so the same px gives a smaller sp
        // when fonts are enlarged.
        return px / AppContext.getInstance().getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertDimension(int unit, int value) {
        // unit is a TypedValue.COMPLEX_UNIT_* constant; COMPLEX_UNIT_DIP with 10 at density 2
        // gives 20.0.
        return TypedValue.applyDimension(unit, value, AppContext.getInstance().getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static Point getScreenSize() {
        DisplayMetrics dm = AppContext.getInstance().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Rect getTextRect(String text, TextPaint paint) {
        Rect rect = new Rect();
        // The tight bounds of the drawn glyphs, measured from the baseline, so top is usually
        // negative.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * 内存和磁盘都缓存
     */
    public static DisplayImageOptions getMemoryAndDiskOptions() {
        // A new options object is built on each call.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 只缓存到磁盘
     */
    public static DisplayImageOptions getDiskOnlyOptions() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
    }

    /**
     * A price with the currency sign, e.g. 59.0 gives "¥59" and 59.5 gives "¥59.5".
     */
    public static String formatPrice(float price) {
        return AppContext.getInstance().getString(R.string.text_sellitem_rmb_sign) + formatNumber(price);
    }

    /**
     * At most two decimals, trailing zeros dropped: 59.0 gives "59", 59.50 gives "59.5".
     */
    public static String formatNumber(float number) {
        // Also rounds to two places, e.g. 59.456 gives "59.46"; the decimal separator follows the
        // default locale.
        return new DecimalFormat("0.##").format(number);
    }

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }

    public static String formatTimestamp(int seconds, String pattern) {
        // Multiplying by 1000L widens to long before the multiply, so seconds past about 24 days
        // do not overflow int.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    public static int getCurrentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String generatePostKey() {
        // A random UUID string, 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * The item at index, or null when the list is null or the index is out of range.
     */
    public static <T> T getListItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex digits; the & 0xff keeps negative bytes
     * from sign-extending, so 0xf0 prints as "f0".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On failure the text is returned unchanged.
            return text;
        }
    }

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Percent-encodes only what can't stand in a URL (non-ASCII, spaces, controls) and keeps the
     * URL's own characters such as '/' and ':'.
     */
    public static String percentEncode(String url) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point so a character outside the BMP is encoded as one four-byte UTF-8
        // sequence instead of two broken halves.
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            int n = Character.charCount(cp);
            // Printable ASCII 0x21 to 0x7e is copied as is, including '%', so escapes already in
            // the URL stay intact.
            if (cp > 0x20 && cp < 0x7f) {
                sb.append((char) cp);
            } else {
                // URLEncoder writes a space as "+", which in a path would not mean space, so it is
                // turned into "%20".
                sb.append(urlEncode(url.substring(i, i + n)).replace("+", "%20"));
            }
            i += n;
        }
        return sb.toString();
    }

    /**
     * The query of a URL as a map, values left encoded: "openvc://?vc=loginvc&focus=password"
     * gives {vc=loginvc, focus=password}.
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Only the first '?' splits; later '?' characters stay in the values.
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            // Skips the empty pieces left by "&&" or a trailing '&'.
            if (pair.length() == 0) {
                continue;
            }
            // Splits at the first '=', so "a=b=c" gives key "a" with value "b=c"; a repeated key
            // keeps its last value.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static boolean isHexString(String text) {
        // The + needs at least one digit, so an empty string gives false.
        return text.matches("[0-9a-fA-F]+");
    }

    /**
     * "2.5.2" gives 20502; a missing or non-numeric part counts 0.
     */
    public static int parseVersionCode(String version) {
        // The dot is escaped because split takes a regular expression. Each of the first three
        // parts fills two decimal digits: "3.1" gives 3, 301, 30100.
        String[] parts = version.split("\\.");
        int code = 0;
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            code = code * 100 + part;
        }
        return code;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deletePath(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static Bitmap createQrCode(String text) {
        // A 200 × 200 px bitmap of the text's QR code.
        return QRCode.from(text).withSize(200, 200).bitmap();
    }

    public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the share panel for a page: its url, title, picture and text.
     */
    public static void shareNewsTitle(Activity activity, String url, String title, String picUrl,
                                      String text, String weiboText) {
        // The share activity gets the page data as the "data" extra and the picture URL again as
        // "picUrl".
        ShareData data = new ShareData(picUrl, url, title, text, null, null);
        Intent intent = new Intent(activity, BBTShareViewActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("picUrl", picUrl);
        activity.startActivity(intent);
    }

    public static boolean isErrorFree(JSONObject response) {
        // A null response counts as an error; optString returns "0" for a numeric 0 as well as for
        // the string "0".
        return response != null && "0".equals(response.optString("errno"));
    }

    public static void toastMessage(JSONObject response) {
        // optString gives "" when errmsg is absent, so no toast is shown.
        String msg = response.optString("errmsg");
        if (msg.length() > 0) {
            Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
