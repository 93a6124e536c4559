/*
 * Renders a user's header for a feed detail page: avatar, nickname, gender label, age,
 * verification marks and the first badge. init inflates the layout and gives the view a
 * full-width, wrap-content size. setData then fills every child from a single User and toggles the
 * optional icons.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;

/**
 *  Feed详情的头部
 */

public class FeedDetailHeaderView extends LinearLayout {

    private Context context;

    private ImageView avatarView;
    private TextView  nameView;
    private TextView  ageView;
    private TextView  genderView;
    private ImageView verifyView;
    private ImageView badgeView;
    private ImageView superMamaView;

    public FeedDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public FeedDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedDetailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_feed_detail_header, this);

        avatarView = (ImageView) this.findViewById(R.id.bbt_feed_detail_user_pic_view);
        nameView = (TextView) this.findViewById(R.id.bbt_feed_detail_user_name_view);
        ageView = (TextView) this.findViewById(R.id.bbt_feed_detail_user_age_view);
        genderView = (TextView) this.findViewById(R.id.bbt_feed_detail_user_gender_view);
        verifyView = (ImageView) this.findViewById(R.id.bbt_feed_detail_user_tangzhu_view);
        // 设置宽度自适应
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        badgeView = (ImageView) findViewById(R.id.bbt_feed_detail_user_badge_view);
        superMamaView = (ImageView) findViewById(R.id.bbt_feed_detail_user_super_mama_view);
    }

    /**
     * A null user leaves every child unchanged, so a reused header keeps the previous user's data.
     */
    public void setData(User user) {
        if(user != null) {
            ImageHelper.displayImage(user.faceUrl, avatarView);
            nameView.setText(user.nick);
            // Only the exact value "boy" shows Boy; any other gender string shows Girl.
            if (user.gender.equals("boy")) {
                genderView.setText("Boy");
            } else {
                genderView.setText("Girl");
            }
            ageView.setText(user.age);

            // verify is read as a set of letter flags: B shows verifyView and R shows
            // superMamaView, so "BR" shows both and "R" shows only superMamaView.
            if(!TextUtils.isEmpty(user.verify)) {
                if (user.verify.contains("B")) {
                    verifyView.setVisibility(View.VISIBLE);
                } else {
                    // verifyView uses INVISIBLE and keeps its space, while superMamaView uses
                    // GONE, so no space is reserved for it.
                    verifyView.setVisibility(View.INVISIBLE);
                }

                if (user.verify.contains("R")) {
                    superMamaView.setVisibility(View.VISIBLE);
                } else {
                    superMamaView.setVisibility(View.GONE);
                }
            } else {
                verifyView.setVisibility(View.INVISIBLE);
                superMamaView.setVisibility(View.GONE);
            }

            // Only the first badge is shown; a null first entry leaves the badge view visible with
            // whatever image it had before.
            if (user.badgeList != null && user.badgeList.size() > 0) {
                badgeView.setVisibility(View.VISIBLE);
                Badge badge = user.badgeList.get(0);
                if (badge != null) {
                    ImageHelper.displayImage(badge.iconUrl, badgeView);
                }
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }
}
