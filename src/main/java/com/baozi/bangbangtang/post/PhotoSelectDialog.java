/*
 * A title-less dialog that shows a message, an optional image and one confirm button. The message
 * and the image's visibility are stored by setters and applied only in show(), after the views
 * have been looked up in onCreate. The button reports a tap through ConfirmListener.
 */
package com.baozi.bangbangtang.post;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class PhotoSelectDialog extends Dialog{

    private String message;

    private TextView messageView;

    private ImageView image;

    private Button okButton;

    private ConfirmListener confirmListener;

    /**
     * The default 0 equals View.VISIBLE, so the image shows unless setImageVisibility set another
     * value.
     */
    private int imageVisibility;

    public PhotoSelectDialog(Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public PhotoSelectDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_photo_select_dialog, null);
        // The no-title feature must be requested before setContentView; the framework throws if
        // content is already set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable draws nothing, so it replaces the theme's window background.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so these fields stay null until then.
        image = (ImageView) this.findViewById(R.id.bbt_photo_select_dialog_image);
        messageView = (TextView) this.findViewById(R.id.bbt_photo_select_dialog_message);
        okButton = (Button) this.findViewById(R.id.bbt_photo_select_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public void setImageVisibility(int imageVisibilitys) {
        this.imageVisibility = imageVisibilitys;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    @Override
    public void show() {
        // super.show() runs first so onCreate has filled messageView and image; values set after
        // show() appear only on the next show().
        super.show();
        messageView.setText(message);
        image.setVisibility(imageVisibility);
    }

    public interface ConfirmListener {
        public void onConfirm();
    }
}
