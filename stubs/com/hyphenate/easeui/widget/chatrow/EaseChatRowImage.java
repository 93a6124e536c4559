// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image message, shown scaled down in the row's view with the id image; the kit's own row is a
 * plain image view.
 */
public class EaseChatRowImage extends EaseChatRow {

    private static final int THUMB_SIZE = 240;

    protected ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(THUMB_SIZE, THUMB_SIZE));
    }

    @Override
    protected void onFindViewById() {
        if (imageView == null) {
            View view = findViewByName("image");
            imageView = view instanceof ImageView ? (ImageView) view : null;
        }
    }

    @Override
    protected void onSetUpView() {
        if (imageView != null && message.getBody() instanceof EMImageMessageBody) {
            String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(path, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        handleStatus();
    }

    /** The picture of the file, read through a plain stream; null when it can't be read. */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onUpdateView() {
        handleStatus();
    }

    @Override
    protected void onBubbleClick() {
    }
}
