/*
 * Builds the size-suggestion section of a sell-item page. bindData picks one of three states from
 * the counts: item suggestions with a "see all" count, a brand summary line with an orange count,
 * or the whole section hidden. It then rebuilds the selector chips and shows only the first user
 * suggestion, as a SuggestSubView. Taps go to SuggestListener as openvc URLs. These are itemUrl
 * for the item's suggestion page, seeAllUrl for the brand line, and a URL built per chip by
 * buildSelectorUrl. setBanner switches between the banner and a separator.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.LXTextView;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.model.basic.SellItemDetail;
import com.baozi.bangbangtang.model.basic.UserSuggest;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;

import java.util.List;

public class SuggestView extends LinearLayout {
    private Context context;

    private BBTWrapLinearLayout selectorLayout;
    /**
     * Holds at most one SuggestSubView, built by bindData.
     */
    private LinearLayout subLayout;//suggest单项
    private ViewGroup seeAllButton;//查看详情
    private TextView seeAllNumText;
    private ViewGroup itemLayout;
    private ViewGroup brandLayout;
    private TextView brandContent;

    private BBTSellItemBannerView bannerView;
    private View separator;

    /**
     * Null until setOnClickSuggestListener is called. Every handler checks it, so taps before then
     * are ignored.
     */
    private SuggestListener listener;
    /**
     * Set by bindData only when detail and its itemId are non-null. Otherwise the earlier value,
     * or null, is what listeners receive.
     */
    private String itemUrl;

    public SuggestView(Context context) {
        super(context);
        initView(context);
    }

    public SuggestView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_suggest, this);
        selectorLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_sellitem_suggest_selector_layout);
        subLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_suggest_sub_layout);
        seeAllButton = (ViewGroup) findViewById(R.id.bbt_sellitem_suggest_see_all_btn);
        // Reads itemUrl when tapped, not when bound, so it uses the latest bindData result.
        seeAllButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onSeeAllClick(itemUrl);
                }
            }
        });
        seeAllButton.setBackground(DrawableFactory.createStrokedRoundRect(
                (int) this.context.getResources().getDimension(R.dimen.ds1),
                (int) this.context.getResources().getDimension(R.dimen.ds8),
                this.context.getResources().getColor(R.color.bbt_color_font_999999),
                this.context.getResources().getColor(R.color.transparent)));
        seeAllNumText = (TextView) findViewById(R.id.bbt_sellitem_suggest_see_all_num_textview);
        itemLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_suggest_item_layout);
        brandLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_suggest_brand_layout);
        brandContent = (TextView) findViewById(R.id.bbt_sellitem_suggest_brand_content);

        bannerView = (BBTSellItemBannerView) findViewById(R.id.bbt_sellitem_suggest_banner);

        separator = findViewById(R.id.bbt_sellitem_suggest_separator);
    }

    /**
     * Each call rebuilds the selector chips and the suggestion card. Visibility is reset from the
     * counts on every call.
     */
    public void bindData(final SellItemDetail detail, List<UserSuggest> userSuggestList, List<Selector> selectorList,
                         int suggestCount, int brandCount, final String seeAllUrl) {
        // The inner page URL is encoded as a whole, so its own query becomes a single url
        // parameter of the openvc link.
        if (detail != null && detail.itemId != null) {
            itemUrl = "openvc://?vc=webvc&url="
                    + BBTUtil.urlEncode(ApiUrls.getItemUserSuggestMobileUrl()
                    + "?itemId=" + detail.itemId);
        }

        if (DeviceInfo.isDebugEnabled()) {
            suggestCount = 0;
            brandCount = 123;
        }

        // Item suggestions take priority over the brand summary. The see-all button appears only
        // for two or more: a count of 1 hides it, and 5 shows it with "5" plus the trailing
        // string.
        if (suggestCount > 0) {
            setVisibility(VISIBLE);
            itemLayout.setVisibility(VISIBLE);
            brandLayout.setVisibility(GONE);
            seeAllNumText.setText(String.valueOf(suggestCount) + context.getResources().getString(R.string.text_sellitem_suggest_see_all_trail2));
            if (suggestCount > 1)
                seeAllButton.setVisibility(VISIBLE);
            else
                seeAllButton.setVisibility(GONE);
        } else if (brandCount > 0) {
            seeAllButton.setVisibility(GONE);
            setVisibility(VISIBLE);
            itemLayout.setVisibility(GONE);
            brandLayout.setVisibility(VISIBLE);
            // A new listener replaces the earlier one on each bind. It captures this call's
            // seeAllUrl.
            brandLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null)
                        listener.onSeeAllClick(seeAllUrl);
                }
            });
            String left = context.getResources().getString(R.string.text_sellitem_suggest_see_all);
            String counts = String.valueOf(brandCount) + context.getResources().getString(R.string.text_sellitem_suggest_see_all_trail);
            String right = context.getResources().getString(R.string.text_sellitem_suggest_see_all_rightcontent);
            // Only the count part is coloured; see buildBrandText.
            brandContent.setText(buildBrandText(left, counts, right));
        } else {
            setVisibility(GONE);
        }

        // Chips are rebuilt on every bind, skipping null selectors.
        selectorLayout.removeAllViews();
        if (selectorList != null && selectorList.size() > 0) {
            for (int i = 0; i < selectorList.size(); i++) {
                final Selector selector = selectorList.get(i);
                if (selector == null)
                    continue;
                LinearLayout selectorItemLayout = new LinearLayout(context);
                selectorItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                selectorItemLayout.setGravity(Gravity.CENTER);
                selectorItemLayout.setBackground(DrawableFactory.createRectWithOptionalRadius(
                        (int) context.getResources().getDimension(R.dimen.ds4),
                        context.getResources().getColor(R.color.sellitem_suggest_seletor_bg)));
                selectorItemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LXTextView textView = new LXTextView(context);
                textView.setGravity(Gravity.CENTER);
                // getDimension already returns pixels, so the size unit is set to COMPLEX_UNIT_PX.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize24));
                textView.setText(selector.selectorName);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = (int) context.getResources().getDimension(R.dimen.ds20);
                params.rightMargin = (int) context.getResources().getDimension(R.dimen.ds20);
                params.topMargin = (int) context.getResources().getDimension(R.dimen.ds10);
                params.bottomMargin = (int) context.getResources().getDimension(R.dimen.ds10);
                textView.setLayoutParams(params);
                selectorItemLayout.addView(textView);

                // A disabled selector gets grey text and no click listener, so tapping it does
                // nothing.
                if (!selector.disable) {
                    textView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                    selectorItemLayout.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (listener != null) {
                                // The URL is built at tap time from the detail and selector
                                // captured for this chip.
                                listener.onSelectorClick(buildSelectorUrl(detail, selector));
                            }
                        }
                    });
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                }

                selectorLayout.addView(selectorItemLayout);

            }
        }

        // Only the first entry of the list is shown, whatever the list's size.
        subLayout.removeAllViews();
        if (userSuggestList != null && userSuggestList.size() > 0) {
            subLayout.setVisibility(VISIBLE);

            final UserSuggest userSuggest = userSuggestList.get(0);
            if (userSuggest != null) {
                SuggestSubView suggestSubView = new SuggestSubView(context);
                suggestSubView.setData(userSuggest);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                suggestSubView.setLayoutParams(params);
                subLayout.addView(suggestSubView);

                suggestSubView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Sends the field itemUrl as it is at tap time, so a later bindData
                        // changes what this card reports.
                        if (listener != null)
                            listener.onSuggestClick(userSuggest, itemUrl);
                    }
                });
            }

        } else {
            subLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns an empty string when either argument is null. Selector values are encoded, appended
     * to the inner URL and the whole URL is then encoded again, for example
     * "…?itemId=7&selector[selectorId]=3".
     */
    private String buildSelectorUrl(SellItemDetail detail, Selector selector) {
        if (selector == null || detail == null)
            return "";
        StringBuilder res = new StringBuilder();
        res.append("openvc://?vc=webvc&url=");
        String url = ApiUrls.getItemUserSuggestMobileUrl() + "?itemId=" + detail.itemId;
        url += "&selector[selectorType]=" + BBTUtil.urlEncode(String.valueOf(selector.selectorType));
        url += "&selector[selectorName]=" + BBTUtil.urlEncode(String.valueOf(selector.selectorName));
        url += "&selector[selectorId]=" + BBTUtil.urlEncode(String.valueOf(selector.selectorId));
        // disable is appended as a raw true or false, not passed through urlEncode like the other
        // selector fields.
        url += "&selector[disable]=" + selector.disable;
        res.append(BBTUtil.urlEncode(url));
        return res.toString();
    }

    /**
     * An empty or null list leaves the banner's visibility unchanged and only shows the separator.
     */
    public void setBanner(List<Pic> picList) {
        if (picList != null && picList.size() > 0) {
            bannerView.setData(picList);
            bannerView.setVisibility(VISIBLE);
            separator.setVisibility(GONE);
        } else {
            separator.setVisibility(VISIBLE);
        }
    }

    public void setOnClickSuggestListener(SuggestListener pListener) {
        this.listener = pListener;
    }

    public interface SuggestListener {
        void onSuggestClick(UserSuggest userSuggest, String itemUrl);

        void onSelectorClick(String url);

        void onSeeAllClick(String url);
    }

    /**
     * Span offsets count characters in left + counts + right. If left has 4 characters and counts
     * is "12" plus a 2-character trail, characters 4 to 8 are coloured.
     */
    private SpannableStringBuilder buildBrandText(String left, String counts, String right) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        result.append(left + counts + right);
        ClickableSpan clickableSpanOption = new ClickableSpan() {
            public void onClick(View tv) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.bbt_color_font_orange));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Flag 0 uses the default span behaviour for text inserted at the span's edges.
        result.setSpan(clickableSpanOption, left.length(), left.length() + counts.length(), 0);

        return result;
    }
}
