/*
 * Builds, in code, the profile header for another user's page: a 60 dp avatar, the nick under it,
 * and a row of two equal-width text buttons. Taps on the buttons are passed to one
 * OnClickOtherUserInfoListener, set at any time through setOnClickOtherUserInfoListener. setData
 * fills the nick and avatar from UserCenterData.visitUser, loading the picture through ImageLoader
 * with memory and disk caching.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.UserCenterData;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Profile block at the top of another user's page: avatar and nick, and the two buttons that open
 * the user's looks (star) and liked items (shop show).
 */
public class BBTUserInfoView extends LinearLayout {
    private ImageView avatarView;
    private TextView nickView;
    /**
     * May be null; the button handlers check it on each tap, so taps before a listener is set do
     * nothing.
     */
    private OnClickOtherUserInfoListener listener;

    public BBTUserInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 15 dp turned into pixels by the screen density, e.g. 15 × 2.0 = 30 px on every side.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        avatarView = new ImageView(context);
        addView(avatarView, new LayoutParams(size, size));
        nickView = new TextView(context);
        nickView.setTextColor(Color.BLACK);
        nickView.setGravity(Gravity.CENTER);
        addView(nickView);

        LinearLayout buttons = new LinearLayout(context);
        // The row must fill the width so that the weighted buttons can share it.
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView starButton = addButton(buttons, context.getString(R.string.text_usercenter_bar_ta_post));
        starButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickStar();
                }
            }
        });
        TextView shopShowButton = addButton(buttons, context.getString(R.string.text_usercenter_bar_ta_like));
        shopShowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickShopShow();
                }
            }
        });
    }

    /**
     * Width 0 with weight 1 gives each button an equal share of the row, so the two buttons take
     * half each; the 20 px vertical padding is not scaled by density.
     */
    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 20, 0, 20);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * A null data or visitUser leaves the nick and avatar as they were.
     */
    public void setData(UserCenterData data) {
        if (data != null && data.visitUser != null) {
            nickView.setText(data.visitUser.nick);
            ImageLoader.getInstance().displayImage(data.visitUser.faceUrl, avatarView, BBTUtil.getMemoryAndDiskOptions());
        }
    }

    public void setOnClickOtherUserInfoListener(OnClickOtherUserInfoListener listener) {
        this.listener = listener;
    }

    public interface OnClickOtherUserInfoListener {
        void onClickStar();

        void onClickShopShow();
    }
}
