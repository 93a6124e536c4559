/*
 * Renders one recommendation card: a sender header, a main picture in a 3:4 width-to-height box,
 * an optional activity picture, a like button, price and shop markers for item-type cards, and
 * description text with colored tags. The parent calls setImageViewWidth once, then setData on
 * each bind. setData resets each part it owns before filling it, so a reused view does not show
 * the previous detail. Taps are not handled here but forwarded through RecommendSubClickListener,
 * whose field is read at click time, so the listener may be set before or after binding.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BBTItemRecommendDoubleSubView extends LinearLayout {
    /**
     * Kept for the resource lookup that colors tag spans in buildTagSpan.
     */
    private Context context;
    /**
     * URL of the activity picture from the last setData, or null. It is read when the header's
     * right button is tapped, so it reflects the latest bind.
     */
    private String picUrl;
    /**
     * Holds at most one URL, the main picture of the last setData. It is null when the detail has
     * no usable picture, and it is passed as-is to onPicsClicked.
     */
    private List<String> picUrls;

    private BBTNewUserHeaderView userHeader;
    private ImageView shopImage;
    private LinearLayout priceLayout;
    private TextView priceText;
    private RoundedImageView image;
    private ImageView activityPic;
    private TextView contentText;
    private View contentLayout;
    private Button likeButton;

    /**
     * Null until setOnClickRecommendDoubleSubListener is called; every click handler checks it and
     * ignores the tap while it is null.
     */
    private RecommendSubClickListener listener;

    public BBTItemRecommendDoubleSubView(Context context) {
        super(context);
        initView(context);
    }

    public BBTItemRecommendDoubleSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors end here, so inflation and view lookup are the same whether the view is
     * built in code or from XML.
     */
    private void initView(Context context) {
        this.context = context;

        // Inflates with this view as the parent, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(this.context).inflate(R.layout.view_item_recommend_double_sub, this);

        userHeader = (BBTNewUserHeaderView) findViewById(R.id.bbt_item_recommend_double_sub_user);

        // The header hides its badge and follow button and shows ic_share_n as its right button;
        // that button's listener is attached in setData only after the main picture loads.
        userHeader.setShowBadge(false);
        userHeader.setShowFollowBtn(false);
        userHeader.setRightButtonImage(R.drawable.ic_share_n);

        image = (RoundedImageView) findViewById(R.id.bbt_item_recommend_double_sub_imageview);
        activityPic = (ImageView) findViewById(R.id.bbt_item_recommend_double_sub_activity_pic);

        likeButton = (Button) findViewById(R.id.bbt_item_recommend_double_sub_like_btn);

        priceLayout = (LinearLayout) findViewById(R.id.bbt_item_recommend_double_sub_price_layout);
        priceText = (TextView) findViewById(R.id.bbt_item_recommend_double_sub_price_textview);

        shopImage = (ImageView) findViewById(R.id.bbt_item_recommend_double_sub_shop_imageview);

        contentText = (TextView) findViewById(R.id.bbt_item_recommend_double_sub_content_textview);
        contentLayout = findViewById(R.id.bbt_item_recommend_double_sub_content_layout);
    }

    public void setImageViewWidth(int width) {
        // The cast requires the image to sit directly in a RelativeLayout in the inflated layout;
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = width;
        // Height is four thirds of the width: a width of 300 gives 400. The float product is
        // truncated, so 517 gives 689.
        layoutParams.height = (int) (width * (4.0f / 3.0f));
        image.setLayoutParams(layoutParams);
    }

    public void setData(final ItemRecommendDetail detail) {
        // Cleared first so the right button does nothing until this detail's main picture has
        // loaded; otherwise a reused card could pass on the previous detail's bitmap.
        userHeader.setRightButtonListener(null);

        // With a null detail nothing else is reset, so the views keep whatever an earlier call put
        // in them.
        if (detail != null) {

            userHeader.bindUser(detail.sender, null);

            userHeader.setUserMainLayoutListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (null != listener) {
                        listener.onUserClicked(detail.sender);
                    }
                }
            });

            // Hidden and cleared up front; only a non-null first entry of activityPicList turns it
            // back on.
            activityPic.setVisibility(View.GONE);
            this.picUrl = null;
            if (detail.activityPicList != null && detail.activityPicList.size() > 0) {
                Pic pic = detail.activityPicList.get(0);

                if (pic != null) {
                    this.picUrl = pic.picUrl;
                    ImageHelper.displayImage(this.picUrl, activityPic);
                    activityPic.setVisibility(View.VISIBLE);
                } else {
                    activityPic.setVisibility(View.GONE);
                }
            } else {
                activityPic.setVisibility(View.GONE);
            }


            picUrls = null;
            // Clearing the drawable keeps the previous card's picture from showing while the new
            // one loads, or if loading fails.
            image.setImageDrawable(null);
            if (detail.picList != null && detail.picList.size() > 0) {
                final Pic pic = detail.picList.get(0);

                if (pic != null) {

                    picUrls = new ArrayList<>();
                    picUrls.add(pic.picUrl);

                    // Only the first entry of picList is shown. Loading is asynchronous, so the
                    // callbacks below may run after setData returns.
                    ImageHelper.displayImageWithListener(pic.picUrl, image, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // The right button is wired only on a successful load. onImageClicked
                            // then gets a one-element list holding the loaded bitmap, plus the
                            // activity picture URL (possibly null), not the main picture URL.
                            userHeader.setRightButtonListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    if (listener != null) {
                                        List<Bitmap> bitmaps = new ArrayList<>();
                                        bitmaps.add(loadedImage);

                                        listener.onImageClicked(detail, bitmaps, BBTItemRecommendDoubleSubView.this.picUrl);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }

            // Only a likedRelation of exactly 1 selects the button; any other value shows it
            // unselected.
            if (detail.likedRelation == 1) {
                likeButton.setSelected(true);
            } else {
                likeButton.setSelected(false);
            }

            likeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (null != listener) {
                        // Passes the values captured at bind time. The button's selected state
                        // changes here only when setData is called again.
                        listener.onLikeClicked(detail.recommendId, detail.likedRelation);
                    }
                }
            });

            image.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Type 0 opens the picture list at index 0, passing picUrls even when it is
                    // null. Type 1 opens the item, and any other type ignores the tap.
                    if (detail.itemType == 0) {
                        if (null != listener) {
                            listener.onPicsClicked(picUrls, 0);
                        }
                    } else if (detail.itemType == 1) {

                        if (null != listener) {
                            listener.onItemClicked(detail.item);
                        }
                    }
                }
            });

            // The shop marker and price appear only for type 1 with an item. INVISIBLE rather than
            // GONE keeps the card the same size either way.
            if (detail.itemType == 1 && detail.item != null) {

                shopImage.setVisibility(View.VISIBLE);

                // predictPrice wins over sellPrice. With predictPrice 0 and sellPrice 59 the card
                // shows formatPrice(59); when both are 0 the price is hidden.
                if (detail.item.predictPrice > 0) {
                    priceLayout.setVisibility(View.VISIBLE);
                    priceText.setText(BBTUtil.formatPrice(detail.item.predictPrice));
                } else if (detail.item.sellPrice > 0) {
                    priceLayout.setVisibility(View.VISIBLE);
                    priceText.setText(BBTUtil.formatPrice(detail.item.sellPrice));
                } else {
                    priceLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                shopImage.setVisibility(View.INVISIBLE);
                priceLayout.setVisibility(View.INVISIBLE);
            }

            // The brand name wrapped in '#', so brand "Foo" gives "#Foo#". It comes from userItem
            // for type 0 and from item for type 1, and stays empty when any link in the chain is
            // null.
            String tagString = "";

            if (detail.itemType == 0) {

                if (detail.userItem != null && detail.userItem.brand != null && detail.userItem.brand.name != null) {
                    tagString = "#" + detail.userItem.brand.name + "#";
                }

            } else if (detail.itemType == 1) {
                if (detail.item != null && detail.item.brand != null && detail.item.brand.name != null) {
                    tagString = "#" + detail.item.brand.name + "#";
                }
            }

            // The brand tag is appended after the description, so the textStruct offsets still
            // point into the description part.
            if (detail.describe != null && detail.describe.content != null) {
                contentText.setText(buildTagSpan(detail.describe.content + tagString, detail.describe));
            } else {
                contentText.setText(tagString);
            }

            contentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onDetailClicked(detail);
                    }
                }
            });
        }
    }

    /**
     * Colors each "tag" element of the comment's textStruct and leaves other elements plain. With
     * no textStruct it returns the text unstyled.
     */
    private SpannableStringBuilder buildTagSpan(String content, Comment msgComment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);

        if (msgComment == null || msgComment.textStruct == null || msgComment.textStruct.size() == 0) {
            return builder;
        }

        // offset stays 0, so each tag starts at the element's own offset.
        int offset = 0;
        int size = msgComment.textStruct.size();

        for (int i = 0; i < size; ++i) {
            if (msgComment.textStruct.get(i).element.equals("tag")) {
                final TextStruct textStruct = msgComment.textStruct.get(i);
                int tagStart = offset + msgComment.textStruct.get(i).offset;
                // The raw range goes through BBTUtil.adjustTextRange against the full text, and
                // the returned start and count decide where the span goes.
                BBTUtil.TextRange2 range = BBTUtil.adjustTextRange(builder.toString(), new BBTUtil.TextRange2(tagStart, msgComment.textStruct.get(i).len));
                tagStart = range.start;

                final int tagStart2 = tagStart;
                final int tagEnd2 = range.start + range.count;

                // Equivalent to end <= length. With length 10, start 2 and count 3 the span covers
                // 2..5 and is applied; a range ending at 11 is skipped instead of throwing.
                if (tagEnd2 -1 < builder.length()) {
                    // The span's onClick is empty. It only recolors the text with
                    // bbt_color_tag_color and removes the underline a ClickableSpan would draw.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);

                            int color = context.getResources().getColor(R.color.bbt_color_tag_color);
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    }, tagStart2, tagEnd2, 0);
                }
            }
        }
        return builder;
    }

    /**
     * Tap callbacks for the card; BBTItemRecommendDoubleView forwards each one unchanged.
     */
    public interface RecommendSubClickListener {
        void onDetailClicked(ItemRecommendDetail detail);

        void onImageClicked(ItemRecommendDetail detail, List<Bitmap> bitmapList, String recommendPic);

        void onItemClicked(Item item);

        void onUserClicked(User user);

        void onLikeClicked(String recommendId, int likedRelation);

        void onPicsClicked(List<String> picUrls, int index);
    }

    public void setOnClickRecommendDoubleSubListener(RecommendSubClickListener listener) {
        this.listener = listener;
    }
}
