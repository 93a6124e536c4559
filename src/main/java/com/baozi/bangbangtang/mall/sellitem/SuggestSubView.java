/*
 * Displays one user's size suggestion: avatar, nickname, badge icons, a comma-joined line of baby
 * details, the size bought, a sizing-conclusion slider and optional free text. initView looks up
 * the child views once. setData fills them from a UserSuggest. When the suggestion or its userInfo
 * is null, setData does nothing and earlier content stays in place.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.UserSuggest;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class SuggestSubView extends LinearLayout {
    private Context context;

    private RoundedImageView avatar;
    private TextView username;
    private LinearLayout badgeLayout;
    private TextView babyInfo;
    private TextView boughtSize;
    private BBTSellItemSuggestSlideView realitySlideView;
    private TextView contentText;

    public SuggestSubView(Context context) {
        super(context);
        initView(context);
    }

    public SuggestSubView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_suggest_sub, this);
        avatar = (RoundedImageView)findViewById(R.id.bbt_sellitem_suggest_sub_avatar);
        username = (TextView)findViewById(R.id.bbt_sellitem_suggest_sub_username);
        badgeLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_suggest_sub_badge_layout);
        babyInfo = (TextView)findViewById(R.id.bbt_sellitem_suggest_sub_baby_info);
        boughtSize = (TextView)findViewById(R.id.bbt_sellitem_suggest_sub_bought_size);
        realitySlideView = (BBTSellItemSuggestSlideView)findViewById(R.id.bbt_sellitem_suggest_sub_reality);
        contentText = (TextView)findViewById(R.id.bbt_sellitem_suggest_sub_content);
    }

    /**
     * Fields are written in place, so one view can be re-bound. Every optional field is
     * null-checked before use.
     */
    public void setData(UserSuggest userSuggest) {
        if (userSuggest != null && userSuggest.userInfo != null) {
            ImageHelper.displayImage(userSuggest.userInfo.faceUrl, avatar);
            username.setText(userSuggest.userInfo.nick);

            //徽章
            badgeLayout.removeAllViews();
            // Badges are rebuilt on each call so icons from an earlier suggestion do not remain.
            // Each icon is ds40 high, and its width follows the loaded image.
            if (userSuggest.userInfo.badgeList != null) {
                for (int i = 0; i < userSuggest.userInfo.badgeList.size(); i++) {
                    Badge badge = userSuggest.userInfo.badgeList.get(i);
                    if (badge != null) {
                        ImageView imageView = new ImageView(this.context);
                        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) contentText.getResources().getDimension(R.dimen.ds40)));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        badgeLayout.addView(imageView);
                        ImageHelper.displayImage(badge.iconUrl, imageView);
                    }
                }
            }

            // Gender text comes first, but only when gender is known. Any gender value other than
            // "boy" shows the girl string.
            String babyInfoStr = "";
            if (userSuggest.userInfo.gender != null) {
                if (userSuggest.userInfo.gender.equals("boy")) {
                    babyInfoStr += contentText.getResources().getString(R.string.text_userinfo_gender_boy);
                } else {
                    babyInfoStr += contentText.getResources().getString(R.string.text_userinfo_gender_girl);
                }
            }
            // The comma and the age are appended whether or not gender is set. For a boy aged 3
            // with shoes data footSize 13 and footType wide, the result is the boy string followed
            // by ",3,13,wide".
            babyInfoStr += ",";
            babyInfoStr += userSuggest.userInfo.age;
            // Only the "shoes" and "clothes" types add fields and set babyInfo. For any other or
            // null type, this call does not update babyInfo.
            if (userSuggest.type != null && userSuggest.type.equals("shoes")) {
                if (userSuggest.footSize != null && userSuggest.footSize.length() > 0) {
                    babyInfoStr += ",";
                    babyInfoStr += userSuggest.footSize;
                }
                if (userSuggest.footType != null && userSuggest.footType.length() > 0) {
                    babyInfoStr += ",";
                    babyInfoStr += userSuggest.footType;
                }
                babyInfo.setText(babyInfoStr);
            } else if (userSuggest.type != null && userSuggest.type.equals("clothes")) {
                if (userSuggest.height != null && userSuggest.height.length() > 0) {
                    babyInfoStr += ",";
                    babyInfoStr += userSuggest.height;
                }
                if (userSuggest.weight != null && userSuggest.weight.length() > 0) {
                    babyInfoStr += ",";
                    babyInfoStr += userSuggest.weight;
                }
                babyInfo.setText(babyInfoStr);
            }
            // The bought size is shown as given, with no empty check.
            boughtSize.setText(userSuggest.buySize);

            // The sizing conclusion is passed to the slider unchanged.
            realitySlideView.setData(userSuggest.sizeConclusion);

            // The text is hidden when suggestDetail is null or empty, so the empty block takes no
            // space.
            if (userSuggest.suggestDetail != null && userSuggest.suggestDetail.length() > 0) {
                contentText.setVisibility(VISIBLE);
                contentText.setText(userSuggest.suggestDetail);
            } else {
                contentText.setVisibility(GONE);
            }
        }
    }
}
