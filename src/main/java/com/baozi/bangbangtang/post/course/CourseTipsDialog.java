/*
 * Plain dialog that shows the course tips layout with no title bar and a centred window, styled by
 * course_option_dialog unless another theme is passed.
 */
package com.baozi.bangbangtang.post.course;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.baozi.bangbangtang.R;

public class CourseTipsDialog extends Dialog {

    public CourseTipsDialog(@NonNull Context context) {
        this(context, R.style.course_option_dialog);
    }

    public CourseTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_course_tips, null);
        // requestWindowFeature must run before setContentView; the framework throws if it is
        // called after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Gravity is set in onCreate, where the window is in place.
        win.setGravity(Gravity.CENTER);
    }
}
