/*
 * Shows a user's avatar, nickname, age text and badge. A tap on the avatar, the name or the age
 * text is passed, with the current User, to a UserClickListener. setData stores the user and
 * refreshes every child view. Until a non-null user is set, taps are ignored. Getters expose the
 * child views and a bitmap capture of the avatar.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BBTUserInfoView extends RelativeLayout {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView timeView;

    private ImageView badgeView;

    private UserClickListener clickListener;

    /**
     * Holds the last non-null user given to setData; a later null call does not clear it.
     */
    private User user;

    public static abstract class UserClickListener {
        public abstract void onUserClick(User v);
    }

    /**
     * Only the XML constructor exists. The layout is inflated into this view, so the lookups below
     * find its children.
     */
    public BBTUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_userinfo, this);

        avatarView = (RoundedImageView) findViewById(R.id.bbt_view_userinfo_imageview_avatar);

        nameView = (TextView) findViewById(R.id.bbt_view_userinfo_textview_username);

        timeView = (TextView) findViewById(R.id.bbt_view_userinfo_textview_periods);

        badgeView = (ImageView) findViewById(R.id.bbt_view_userinfo_tangzhu);

        // All three listeners apply the same check, so a tap with no listener or no user does
        // nothing.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && user != null) {
                    clickListener.onUserClick(user);
                }
            }
        });

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && user != null) {
                    clickListener.onUserClick(user);
                }
            }
        });

        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && user != null) {
                    clickListener.onUserClick(user);
                }
            }
        });
    }

    /**
     * A null user is ignored completely, and every view keeps what it showed before.
     */
    public void setData(User user) {
        if (user != null) {
            this.user = user;

            if (this.user.faceUrl != null && this.user.faceUrl.length() > 0) {
                ImageLoader.getInstance().displayImage(this.user.faceUrl, avatarView, BBTUtil.getMemoryAndDiskOptions());
            } else {
                Bitmap avtar = null;
                // An empty or missing face URL clears the avatar rather than leaving the previous
                // image in place.
                avatarView.setImageBitmap(avtar);
            }

            if (this.user.nick != null && this.user.nick.length() > 0) {
                nameView.setText(this.user.nick);
            } else {
                // A missing nickname clears the text rather than keeping an earlier one.
                nameView.setText(null);
            }

            if (this.user.age != null && this.user.age.length() > 0) {
                timeView.setText(this.user.age);
            } else {
                timeView.setText(null);
            }
            // A null verify string leaves the badge at its current visibility. Otherwise the badge
            // is shown when the string contains "B" anywhere, and made INVISIBLE, so it keeps its
            // space, when it does not.
            if (this.user.verify != null) {
                if (this.user.verify.contains("B")) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public User getData() {
        return user;
    }

    public void setOnClickUserInfoListener(UserClickListener listener) {
        clickListener = listener;
    }

    public RoundedImageView getAvatarImageView() {
        return avatarView;
    }

    public TextView getNameTextView() {
        return nameView;
    }

    public TextView getTimeTextView() {
        return timeView;
    }

    public Bitmap getImageBitmap() {
        Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(avatarView);

        return bitmap;
    }

    /**
     * Takes a View visibility constant. The next setData with a non-null verify string overrides
     * it.
     */
    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

}
