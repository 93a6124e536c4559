/*
 * Fills the top section of an item detail screen: a swipeable picture pager with dot indicators, a
 * pre-sale price bar, activity banner images, a favorite button, a pre-sale or sold-out badge, the
 * sell price with an optional struck-through original price and discount, express text and
 * shipping notices. initView inflates the layout once and caches the child views. bindItem is then
 * called with each item: it first computes the SKU price range into fields that the price text
 * reads later, sizes the pager from the top picture, and rebuilds the dots, pages and banners.
 * Clicks are passed to a TopDescListener, and a tip bubble can be added above the favorite button
 * and removed again. The nested PicPagerAdapter builds the pager pages at the size this view gives
 * it.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.LXTextView;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.SellItemDetail;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.thirdparty.ClipViewPager.ClipViewPager;
import com.baozi.bangbangtang.thirdparty.ClipViewPager.adapter.RecyclingPagerAdapter;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商品详情顶部视图
 * 
 */
public class SellItemTopDescView extends LinearLayout
{
    /**
     * Price range of the SKUs that count, written by computePriceRange at the start of each
     * bindItem and read only when no SKU is selected; all four stay 0 when no SKU counts.
     */
    private float minSellPrice = 0;
    private float maxSellPrice = 0;
    private float minOriginPrice = 0;
    private float maxOriginPrice = 0;
    
    /**
     * Kept from the constructor and used for inflation, resource lookups and creating child views
     * and the tip bubble.
     */
    private Context context;
    
    private RelativeLayout mainLayout = null;
    
    private LinearLayout preSaleLayout = null;
    /**
     * Layout height taken from the XML before any bind, so bindItem can restore it after
     * collapsing the bar to 0 for an item without a predict price.
     */
    private int preSaleHeight = 0;
    private TextView preSaleHeadText = null;
    private TextView preSalePriceText = null;
    private TextView preSaleTailText = null;
    private ViewGroup predictFlagLayout = null;
    private TextView predictFlagText = null;
    
    private ClipViewPager pageViewPager = null;
    private PicPagerAdapter pagerAdapter = null;
    /**
     * Kept so that bindItem can remove the previous listener before adding a new one; without
     * this, every rebind would add another listener to the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    private LinearLayout indicatorLayout = null;
    /**
     * Dot views this class added to indicatorLayout, one for each picture whose picUrl is
     * non-null, in picture order.
     */
    private ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
    private int currentIndex = 0;
    
    private TextView expressText = null;
    
    private ImageView soldOutView = null;
    private LinearLayout dynamicLayout = null;
    private Button favorButton = null;
    
    private TextView sellPriceText = null;
    private TextView cutoffText = null;
    private ViewGroup cutoffLayout = null;
    private BBTWrapLinearLayout originExpressLayout = null;
    /**
     * Pager height in pixels from the last setPageControlByFirstPic call, returned by
     * getPageControlHeight.
     */
    private int pageHeight = 0;
    
    private ViewGroup expressLayout = null;
    private ImageView fromFlag = null;
    private TextView fromInfoText = null;
    private TextView timeInfoText = null;
    
    private ViewGroup warningLayout = null;
    private TextView cautionText = null;
    
    private TopDescListener listener = null;
    
    /**
     * Created lazily by showUnrecommendTip and set back to null by hideUnrecommendTip; non-null
     * means a bubble is attached to mainLayout.
     */
    private SellItemTipBubbleView tipView = null;
    
    /**
     * Tip types for showUnrecommendTip; any value other than TYPE_ALBUM or TYPE_RECOMMEND, such as
     * TYPE_NONE, shows the first-time star tip, and only while that setting is still set.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_RECOMMEND = 2;
    
    /**
     * Receives the user actions that this view forwards; each forwarding site here checks for null
     * first, so with no listener the clicks are just dropped.
     */
    public interface TopDescListener
    {
        public void onClickTopDesc();
        public void onClickAction();
        public void onClickFavor(View view, int x, int y);
        public void onClickIndex(int index);
        public void onClickActivityUri(String extra);
        public void onClickUri(String extra);
        public void onClickPredictUri(String extra);
        public void onClickPic(Pic pic);
    }
    
    /**
     * Replaces any earlier listener; the click handlers read the field when clicked, so a listener
     * set after bindItem still gets the clicks.
     */
    public void setOnClickTopDescListener(TopDescListener l)
    {
        this.listener = l;
    }
    
    public SellItemTopDescView(Context context)
    {
        super(context);
        this.initView(context);
    }
    
    public SellItemTopDescView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView(context);
    }
    
    /**
     * Runs from both constructors. The layout is inflated into this view, so the findViewById
     * calls below find its children.
     */
    private void initView(Context context)
    {
        this.context = context;
        
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.listitemview_sellitem_topdescription, this);
        
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.bbt_sellitem_topdesc_main_layout);
        
        this.preSaleLayout = (LinearLayout) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_layout);
        // Must be read here, before bindItem can set the height to 0, because this is the value
        // restored for items with a predict price.
        this.preSaleHeight = this.preSaleLayout.getLayoutParams().height;
        this.preSaleHeadText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_group_price_head);
        TextView signText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_group_price_sign);
        signText.getPaint().setFakeBoldText(true);
        this.preSalePriceText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_group_price);
        this.preSalePriceText.getPaint().setFakeBoldText(true);
        this.preSaleTailText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_group_price_tail);
        this.preSaleTailText.getPaint().setFakeBoldText(true);
        
        this.predictFlagLayout = (ViewGroup) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_predict_flag_layout);
        // White rounded rectangle with a corner radius of ds4 behind the predict flag text.
        this.predictFlagLayout.setBackground(DrawableFactory.createRectWithOptionalRadius(
                (int) this.context.getResources().getDimension(R.dimen.ds4),
                this.context.getResources().getColor(R.color.white)
        ));
        this.predictFlagText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_pre_sale_predict_flag_textview);
        
        // The adapter's picture clicks are relayed to the outer listener, looked up when clicked
        // rather than captured now.
        this.pagerAdapter = new PicPagerAdapter(this.context);
        this.pagerAdapter.setOnPicClickListener(new PicPagerAdapter.OnPicClickListener() {
            @Override
            public void onPicSelected(Pic pic)
            {
                if (null != listener)
                {
                    listener.onClickPic(pic);
                }
            }
        });
        this.pageViewPager = (ClipViewPager) this.findViewById(R.id.bbt_sellitem_topdesc_pagectl_view);
        this.pageViewPager.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        this.pageViewPager.setAdapter(this.pagerAdapter);
        // With no picture, the pager starts square, screen width by screen width, until bindItem
        // sizes it from the item's first picture.
        this.setPageControlByFirstPic(null);
        
        this.expressText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_express_textview);
        
        this.indicatorLayout = (LinearLayout) this.findViewById(R.id.bbt_sellitem_topdesc_layout_indicator);
        
        this.dynamicLayout = (LinearLayout) this.findViewById(R.id.bbt_sellitem_topdesc_dynamic_layout);
        this.soldOutView = (ImageView) this.findViewById(R.id.bbt_sellitem_topdesc_soldout_view);
        
        this.favorButton = (Button) this.findViewById(R.id.bbt_sellitem_topdesc_btn_favor);
        this.favorButton.setBackgroundResource(R.drawable.ic_sellitem_action);
        this.favorButton.setSelected(false);
        // Tapping favorite removes any tip bubble first, then reports the button itself with x and
        // y set to 0.
        this.favorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) 
            {
                hideUnrecommendTip();
                
                if (null != listener)
                {
                    listener.onClickFavor(favorButton, 0, 0);
                }
            }
        });
        
        this.sellPriceText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_sell_price);
        this.cutoffText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_cutoff_textview);
        this.cutoffLayout = (ViewGroup) this.findViewById(R.id.bbt_sellitem_topdesc_cutoff_layout);
        this.originExpressLayout = (BBTWrapLinearLayout) this.findViewById(R.id.bbt_sellitem_topdesc_origin_express_wraplayout);
        
        this.expressLayout = (ViewGroup) this.findViewById(R.id.bbt_sellitem_topdesc_express_layout);
        this.fromFlag = (ImageView) this.findViewById(R.id.bbt_sellitem_topdesc_from_flag);
        this.fromInfoText = (TextView) this.findViewById(R.id.bbt_sellitem_express_from_info_textview);
        this.timeInfoText = (TextView) this.findViewById(R.id.bbt_sellitem_express_time_info_textview);
        
        this.warningLayout = (ViewGroup) this.findViewById(R.id.bbt_sellitem_warning_layout);
        this.cautionText = (TextView) this.findViewById(R.id.bbt_sellitem_topdesc_caution_textview);
    }

    /**
     * Removes only the dots this class added, leaving any other children of indicatorLayout, then
     * empties the list so the next build starts from zero dots.
     */
    private void clearIndicators()
    {
        if (indicatorViews != null && indicatorViews.size() > 0)
        {
            for (ImageView imageView : indicatorViews)
            {
                indicatorLayout.removeView(imageView);
            }
            indicatorViews.clear();
        }
    }
    
    /**
     * Adds a 7dp dot with 3dp side and 10dp top and bottom margins for each picture that has a
     * picUrl. No dots are built for fewer than two pictures, so a single-image item shows none.
     */
    private void buildIndicators(List<Pic> pics)
    {
        clearIndicators();
        if (null != pics && pics.size() > 1)
        {
            int top = BBTUtil.dpToPx(10.0F);
            int leftRight =  BBTUtil.dpToPx(3.0F);
            for (int i = 0; i < pics.size(); ++i)
            {
                Pic pic = pics.get(i);
                if (null != pic.picUrl)
                {
                    ImageView imageView = new ImageView(this.context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        BBTUtil.dpToPx(7.0F),
                                        BBTUtil.dpToPx(7.0F));
                    layoutParams.setMargins(leftRight, top, leftRight, top);
                    imageView.setLayoutParams(layoutParams);
                    // The background chosen here is only provisional; setCurrentIndicator below
                    // resets every dot and highlights just the first.
                    if (this.currentIndex == 0)
                    {
                        imageView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
                    }
                    else
                    {
                        imageView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
                    }
                    indicatorLayout.addView(imageView);
                    indicatorViews.add(imageView);
                }
            }
            this.currentIndex = 0;
            this.setCurrentIndicator(this.currentIndex);
        }
    }
    
    /**
     * Wraps the index by the dot count, e.g. with 5 dots index 7 becomes 2. With no dots
     * currentIndex keeps its old value and the size check skips the highlight.
     */
    public void setCurrentIndicator(int index)
    {
        if (indicatorViews.size() > 0)
        {
            this.currentIndex = index % indicatorViews.size();
        }
        
        for (int i = 0; i < indicatorViews.size(); ++i)
        {
           indicatorViews.get(i).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
        }
        if (this.currentIndex < indicatorViews.size())
        {
            indicatorViews.get(this.currentIndex).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
        }
    }
    
    /**
     * Only moves the pager; the dots follow through the page-change listener that bindItem
     * installs.
     */
    public void setCurrentItem(int position)
    {
        this.pageViewPager.setCurrentItem(position);
    }
    
    /**
     * Rebinds the whole section for a new item. A non-null currentSku fixes the shown prices to
     * that SKU, and otherwise the SKU range is shown. When sellItem or its item is null, only the
     * badge image and the two price texts are cleared, and the rest keeps the earlier content.
     */
    public void bindItem(final SellItem sellItem, Sku currentSku)
    {
        // Banner images and dots from the previous bind are removed first because both are
        // appended again below.
        this.dynamicLayout.removeAllViews();
        this.clearIndicators();
        
        if (sellItem != null && sellItem.item != null)
        {
            // Must run before the price text is built, because that code reads the min and max
            // fields filled here.
            this.computePriceRange(sellItem.item);
            
            // Runs before setPics so that page views created for the new pictures get the new
            // size.
            this.setPageControlByFirstPic(sellItem.item.topFirstPic);
            
            // Each URL becomes a Pic with the same string as both picUrl and uri; a null
            // picUrlList leaves the pager empty.
            List<Pic> pics = new ArrayList<Pic>();
            if (sellItem.item.picUrlList != null)
            {
                for (final String picUrl : sellItem.item.picUrlList)
                {
                    Pic pic = new Pic();
                    pic.picUrl = picUrl;
                    pic.uri = picUrl;
                    pics.add(pic);
                }
            }
            
            this.buildIndicators(pics);
            this.pagerAdapter.setPics(pics);
            // Setting the limit to the picture count keeps every page built once created, e.g. 5
            // pictures keep up to 5 pages on each side alive.
            this.pageViewPager.setOffscreenPageLimit(pics.size());
            if (null != this.pageChangeListener)
            {
                this.pageViewPager.removeOnPageChangeListener(this.pageChangeListener);
            }
            this.pageChangeListener = new ViewPager.OnPageChangeListener() 
            {
                @Override
                public void onPageSelected(int position) 
                {
                }
            
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // Rounds the scroll position, so the dot moves once the swipe passes halfway:
                    // position 2 with offset 0.6 rounds to 3.
                    int myPosition = Math.round(position + positionOffset);
                    setCurrentIndicator(myPosition);
                }
            
                @Override
                public void onPageScrollStateChanged(int state) 
                {
                }
            };
            this.pageViewPager.addOnPageChangeListener(this.pageChangeListener);
            
            this.preSaleHeadText.setText(sellItem.item.predictPrefix);
            // A zero or negative predict price collapses the bar by setting its height to 0, since
            // INVISIBLE alone would keep its space. Otherwise the saved height is restored and the
            // bar shown.
            if (sellItem.item.predictPrice <= 0)
            {
                ViewGroup.LayoutParams layoutParams = this.preSaleLayout.getLayoutParams();
                layoutParams.height = 0;
                this.preSaleLayout.setLayoutParams(layoutParams);
                this.preSaleLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                ViewGroup.LayoutParams layoutParams = this.preSaleLayout.getLayoutParams();
                layoutParams.height = this.preSaleHeight;
                this.preSaleLayout.setLayoutParams(layoutParams);
                this.preSaleLayout.setVisibility(View.VISIBLE);
                // The click handler is replaced on each bind and captures this sellItem, so a tap
                // reports the current item's predictUri.
                this.preSaleLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) 
                    {
                        if (null != listener)
                        {
                            listener.onClickPredictUri(sellItem.item.predictUri);
                        }
                    }
                });
                this.preSalePriceText.setText(BBTUtil.formatNumber(sellItem.item.predictPrice));
                // The flag label is shown only for a non-empty predictFlag; INVISIBLE keeps its
                // space in the bar.
                if (sellItem.item.predictFlag != null && sellItem.item.predictFlag.length() > 0)
                {
                    this.predictFlagLayout.setVisibility(View.VISIBLE);
                    this.predictFlagText.setText(sellItem.item.predictFlag);
                }
                else
                {
                    this.predictFlagLayout.setVisibility(View.INVISIBLE);
                }
            }
            
            // hasDifferentSellPrice looks at every SKU in the list, including ones that
            // computePriceRange leaves out for having no stock.
            if (this.hasDifferentSellPrice(sellItem.item))
            {
                this.preSaleTailText.setVisibility(View.VISIBLE);
            }
            else
            {
                this.preSaleTailText.setVisibility(View.INVISIBLE);
            }
            
            if (sellItem.item.activityPicList != null)
            {
                // Each activity picture becomes a full-width image appended to dynamicLayout, and
                // tapping it reports that picture's uri.
                for (final Pic pic : sellItem.item.activityPicList)
                {
                    ImageView imageView = new ImageView(this.context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setClickable(true);
                    imageView.setOnClickListener(new DebouncedClickListener() 
                    {
                        @Override
                        public void onDebouncedClick(View v) 
                        {
                            if (null != listener)
                            {
                                listener.onClickActivityUri(pic.uri);
                            }
                        }
                    });
                    this.dynamicLayout.addView(imageView);
                    ImageHelper.displayImage(pic.picUrl, imageView);
                }
            }
            
            // Only a likedRelation of exactly 1 marks the button as selected; any other value
            // clears it.
            if (sellItem.item.likedRelation == 1)
            {
                this.favorButton.setSelected(true);
            }
            else
            {
                this.favorButton.setSelected(false);
            }
            
            // The pre-sale check comes first, so an item that is both in pre-sale and sold out
            // shows the pre-sale badge.
            if (sellItem.item.remainTime > 0) // 预售中
            {
                this.soldOutView.setVisibility(View.VISIBLE);
                this.soldOutView.setImageResource(R.drawable.ic_pre_sale);
            }
            else if (sellItem.item.soldOut) // 已售完
            {
                this.soldOutView.setVisibility(View.VISIBLE);
                this.soldOutView.setImageResource(R.drawable.image_sold_out);
            }
            else
            {
                this.soldOutView.setVisibility(View.INVISIBLE);
            }

            if (sellItem.recommendSts)
            {
            }
            
            // Item-level prices are the default; a selected SKU replaces both, and they are also
            // used in the no-SKU branch whenever the range holds a single value.
            float sellPrice = sellItem.item.sellPrice;
            float originPrice = sellItem.item.originPrice;
            String sellPriceText = null;
            String originPriceText = null;
            
            if (currentSku != null)
            {
                sellPrice = currentSku.sellPrice;
                originPrice = currentSku.originPrice;
                
                sellPriceText = BBTUtil.formatPrice(sellPrice);
                originPriceText = BBTUtil.formatPrice(originPrice);
            }
            else
            {
                String rmbSign = this.context.getResources().getString(R.string.text_sellitem_rmb_sign);
                // Equal min and max, which includes the case where no SKU counted and both are 0,
                // shows the item-level price. Otherwise the range text is the RMB sign, the
                // formatted min, a hyphen and the formatted max, e.g. counted SKUs at 59, 79 and
                // 99 give sign + 59 + "-" + 99.
                if (BBTUtil.floatEquals(this.minSellPrice, this.maxSellPrice))
                {
                    sellPriceText = BBTUtil.formatPrice(sellPrice);
                    originPriceText = BBTUtil.formatPrice(originPrice);
                }
                else
                {
                    sellPriceText = rmbSign + BBTUtil.formatNumber(this.minSellPrice) + "-" + BBTUtil.formatNumber(this.maxSellPrice);
                    originPriceText = rmbSign + BBTUtil.formatNumber(this.minOriginPrice) + "-" + BBTUtil.formatNumber(this.maxOriginPrice);
                }
            }
            
            this.sellPriceText.setText(sellPriceText);
            
            // Cleared on every bind because the original-price text and the express description
            // are both appended to it below.
            this.originExpressLayout.removeAllViews();
            
            // Whether to show a discount is decided by item-level prices, but the ratio uses the
            // prices chosen above, which may be a SKU's: sell 80 over origin 100 gives 80 / 100 *
            // 10 = 8.0, shown with one decimal before the tail string.
            if (sellItem.item.originPrice > sellItem.item.sellPrice) // 降价商品
            {
                this.cutoffText.setVisibility(View.VISIBLE);
                this.cutoffText.setText(String.format("%.1f", sellPrice / originPrice * 10f) 
                                    + this.context.getResources().getString(R.string.text_sellitem_cutoff_tail));
                
                // Grey original-price text added to the wrap layout; in range mode it holds the
                // original-price range rather than a single price.
                LXTextView textView = new LXTextView(this.context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(android.view.Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize28));
                textView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
                textView.setText(originPriceText);
                // Strike-through is added to the paint's existing flags, which are kept.
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                this.originExpressLayout.addView(textView);
            }
            else
            {
                this.cutoffText.setVisibility(View.GONE);
            }

            // expressText is shown only for a non-empty expressFlag, but the express description
            // is appended to the wrap layout whenever express is non-null.
            if (sellItem.item.express != null)
            {
                if (sellItem.item.express.expressFlag != null && sellItem.item.express.expressFlag.length() > 0)
                {
                    this.expressText.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.expressText.setVisibility(View.GONE);
                }
                this.expressText.setText(sellItem.item.express.expressFlag);
               
                LXTextView textView = new LXTextView(this.context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(android.view.Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize28));
                textView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
                textView.setText(sellItem.item.express.expressDesc);
                this.originExpressLayout.addView(textView);
            }
            else
            {
                this.expressText.setVisibility(View.GONE);
            }
            
            if (sellItem.item.shippingInfo != null)
            {
                ImageHelper.displayImage(sellItem.item.shippingInfo.iconUrl, this.fromFlag);
                this.fromInfoText.setText(sellItem.item.shippingInfo.shippingFrom);
                this.timeInfoText.setText(sellItem.item.shippingInfo.shippingTime);
                
                // Non-empty notices are joined with each one followed by a newline, e.g. "A", ""
                // and "B" give "A\nB\n". The warning area is shown for any non-empty list, even
                // when every entry is empty.
                if (sellItem.item.shippingInfo.noticeTextList != null && sellItem.item.shippingInfo.noticeTextList.size() > 0)
                {
                    this.warningLayout.setVisibility(View.VISIBLE);
                    String cautionTextString = "";
                    for (int i = 0; i < sellItem.item.shippingInfo.noticeTextList.size(); ++i)
                    {
                        String noticeTextString = sellItem.item.shippingInfo.noticeTextList.get(i);
                        if (null != noticeTextString && noticeTextString.length() > 0)
                        {
                            cautionTextString += noticeTextString + "\n";
                        }
                    }
                    this.cautionText.setText(cautionTextString);
                }
                else
                {
                    this.warningLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                this.warningLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            this.soldOutView.setImageBitmap(null);
            this.soldOutView.setImageBitmap(null);
            this.sellPriceText.setText(null);
            this.cutoffText.setText(null);
        }
    }
    
    /**
     * Compares every pair of SKUs with exact float inequality and returns true at the first pair
     * that differs; an empty or null list, or a single SKU, gives false.
     */
    public boolean hasDifferentSellPrice(SellItemDetail sellItemDetail)
    {
        if (null != sellItemDetail && null != sellItemDetail.skuList && sellItemDetail.skuList.size() > 0)
        {
            for (Sku sku0 : sellItemDetail.skuList)
            {
                for (Sku sku1 : sellItemDetail.skuList)
                {
                    if (sku0.sellPrice != sku1.sellPrice)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Picks which SKUs count toward the price range. If the item is sold out or in pre-sale
     * (remainTime > 0), every SKU counts, including null entries. Otherwise only non-null SKUs
     * with stock above zero count. When skuList is null or empty, or no SKU counts, the four
     * range fields are reset to 0.
     */
    private void computePriceRange(SellItemDetail sellItemDetail)
    {
        this.minSellPrice = 0;
        this.maxSellPrice = 0;
        this.minOriginPrice = 0;
        this.maxOriginPrice = 0;
        if (null != sellItemDetail && null != sellItemDetail.skuList && sellItemDetail.skuList.size() > 0)
        {
            // Filtered copy, so the sorts below reorder this list and not the item's skuList.
            List<Sku> skus = new ArrayList<Sku>();
            for (Sku sku : sellItemDetail.skuList)
            {
                if (sellItemDetail.soldOut)
                {
                    skus.add(sku);
                }
                else if (sellItemDetail.remainTime > 0)
                {
                    skus.add(sku);
                }
                else if (null != sku && sku.availableStock > 0)
                {
                    skus.add(sku);
                }
            }
            
            if (skus.isEmpty())
            {
                return;
            }
            
            // 按现价排序，取得现价区间
            Collections.sort(skus, new Comparator()
            {
                @Override
                public int compare(Object obj0, Object obj1) 
                {
                    return this.compareSellPrice((Sku)obj0, (Sku)obj1);
                }
                
                public int compareSellPrice(Sku sku0, Sku sku1)
                {
                    if (sku0 != null && sku1 != null)
                    {
                        if (sku0.sellPrice < sku1.sellPrice)
                        {
                            return -1;
                        }
                        else if (sku0.sellPrice > sku1.sellPrice)
                        {
                            return 1;
                        }
                        else
                        {
                            return 0;
                        }
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
            
            this.minSellPrice = skus.get(0).sellPrice;
            this.maxSellPrice = skus.get(skus.size()-1).sellPrice;
            
            // 按原价排序，取得原价区间
            Collections.sort(skus, new Comparator()
            {
                @Override
                public int compare(Object obj0, Object obj1) 
                {
                    return this.compareOriginPrice((Sku)obj0, (Sku)obj1);
                }
                
                public int compareOriginPrice(Sku sku0, Sku sku1)
                {
                    if (sku0 != null && sku1 != null)
                    {
                        if (sku0.originPrice < sku1.originPrice)
                        {
                            return -1;
                        }
                        else if (sku0.originPrice > sku1.originPrice)
                        {
                            return 1;
                        }
                        else
                        {
                            return 0;
                        }
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
            
            this.minOriginPrice = skus.get(0).originPrice;
            this.maxOriginPrice = skus.get(skus.size()-1).originPrice;
        }
    }
    
    /**
     * Pager width is the screen width. Height is width / w2hRatio only for pictures wider than
     * tall (ratio above 1): 1080 px at ratio 1.5 gives 720. A null picture or a ratio of 1 or less
     * gives a square 1080 by 1080. The size goes to both the pager and the adapter.
     */
    private void setPageControlByFirstPic(Pic pic)
    {
        int pageControlWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        if (pic != null && pic.w2hRatio > 1f)
        {
            this.pageHeight = (int) (pageControlWidth / pic.w2hRatio);
        }
        else
        {
            this.pageHeight = pageControlWidth;
        }
        
        ViewGroup.LayoutParams layoutParams = pageViewPager.getLayoutParams();
        layoutParams.width = pageControlWidth;
        layoutParams.height = this.pageHeight;
        pageViewPager.setLayoutParams(layoutParams);
        pageViewPager.setPageMargin(this.context.getResources().getDimensionPixelSize(R.dimen.ds20));
        
        this.pagerAdapter.setPageSize(pageControlWidth, this.pageHeight);
    }
    
    /**
     * Height from the most recent sizing; before any item is bound it is the screen width.
     */
    public int getPageControlHeight()
    {
        return this.pageHeight;
    }
    
    /**
     * Picks the bubble text by type. An existing bubble only gets its content replaced. A new one
     * is placed above the favorite button, right-aligned with the product info layout with a ds20
     * right margin, and tapping it removes it and clears the first-time star tip setting for every
     * tip type.
     */
    public void showUnrecommendTip(int tipType)
    {
        boolean to_show = true;
        String string = "";
        if (TYPE_ALBUM == tipType)
        {
            string = this.context.getResources().getString(R.string.text_sellitem_unrecommend_tip_album_content);
        }
        else if (TYPE_RECOMMEND == tipType)
        {
            string = this.context.getResources().getString(R.string.text_sellitem_unrecommend_tip_recommend_content);
        }
        else 
        {
            // For other types the tip shows only while the first-time setting is still set;
            // otherwise nothing changes and any bubble already shown stays.
            if (SettingsStore.getInstance().isVirginSellItemStarTip())
            {
                string = this.context.getResources().getString(R.string.text_sellitem_star_virgin_tip);
            }
            else
            {
                to_show = false;
            }
        }
        
        if (to_show)
        {
            if (null != this.tipView)
            {
                this.tipView.setContent(string);
            }
            else
            {
                this.tipView = new SellItemTipBubbleView(this.context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.bbt_sellitem_topdesc_btn_favor);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bbt_sellitem_topdesc_product_info_layout);
                layoutParams.setMargins(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.ds20), 0);
                this.tipView.setLayoutParams(layoutParams);
                this.mainLayout.addView(this.tipView);

                this.tipView.setTitle("");
                this.tipView.setContent(string);
                int right_margin = this.context.getResources().getDimensionPixelSize(R.dimen.ds60);
                this.tipView.setImageRightMargin(right_margin);
                this.tipView.setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View v) 
                    {
                        hideUnrecommendTip();
                        SettingsStore.getInstance().setVirginSellItemStarTip(false);
                    }
                });
                
                // The auto-hide is scheduled only when a bubble is created while the first-time
                // setting is set. After 3000 ms on the calling thread's looper, whatever bubble is
                // current then is removed and the setting cleared, so the star tip does not come
                // back.
                if (SettingsStore.getInstance().isVirginSellItemStarTip())
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() 
                        {
                            hideUnrecommendTip();
                            SettingsStore.getInstance().setVirginSellItemStarTip(false);
                        }
                    }, 3000L);
                }
            }
        }
    }
    
    /**
     * Does nothing when no bubble is shown; after removal the field is null, so the next show
     * builds a new bubble.
     */
    public void hideUnrecommendTip()
    {
        if (null != this.tipView)
        {
            this.mainLayout.removeView(this.tipView);
            this.tipView = null;
        }
    }
    
    /**
     * Supplies the pager pages from its own list of pictures. setPageSize must be called before
     * new pages are built, because new page views read the size then; a recycled view keeps the
     * size it was built with.
     */
    public static class PicPagerAdapter extends RecyclingPagerAdapter
    {
        private final Context context;
        /**
         * Internal list filled by setPics; the caller's list is copied in.
         */
        private List<Pic> pics = new ArrayList<Pic>(10);
        
        private int pageWidth = 0;
        private int pageHeight = 0;
        
        private OnPicClickListener listener = null;
        
        public interface OnPicClickListener
        {
            public void onPicSelected(Pic pic);
        }
        
        public PicPagerAdapter(Context context)
        {
            this.context = context;
        }
        
        public void setPageSize(int pageWidth, int pageHeight)
        {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
        }
        
        /**
         * Copies the caller's pictures into the internal list, so later changes to that list do
         * not change the pages; null gives an empty pager.
         */
        public void setPics(List<Pic> pics)
        {
            this.pics.clear();
            if (null != pics)
            {
                this.pics.addAll(pics);
            }
            this.notifyDataSetChanged();
        }
        
        public class PicViewHolder
        {
            public RoundedImageView image;
        }

        /**
         * A new page is a full-size RelativeLayout holding one rounded image of pageWidth by
         * pageHeight centered in it, and the holder is stored as the view's tag. A recycled view
         * reuses its holder. A null picture skips both the image load and the click handler.
         */
        @Override
        public View getView(int position, View recycledView,
                ViewGroup collection) 
        {
            View itemView = null;
            final Pic pic = this.pics.get(position);
            
            PicViewHolder viewHolder = null;
            if (null == recycledView)
            {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(layoutParams);
                itemView = relativeLayout;
                
                viewHolder = new PicViewHolder();
                viewHolder.image = new RoundedImageView(this.context);
                viewHolder.image.setCornerRadius(this.context.getResources().getDimension(R.dimen.ds4));
                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                                            this.pageWidth, this.pageHeight);
                imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.image.setLayoutParams(imageViewParams);
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                relativeLayout.addView(viewHolder.image);
                
                itemView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (PicViewHolder)recycledView.getTag();
                itemView = recycledView;
            }
            
            if (null != pic)
            {
                ImageHelper.displayImage(pic.picUrl, viewHolder.image);
                // The handler is set again on every bind so that a recycled view reports the
                // picture now shown in it, not the one it first showed.
                viewHolder.image.setOnClickListener(new DebouncedClickListener() 
                {
                    @Override
                    public void onDebouncedClick(View v) 
                    {
                        if (null != listener)
                        {
                            listener.onPicSelected(pic);
                        }
                    }
                });
            }
            
            return itemView;
        }

        /**
         * One page for each picture in the internal list, including null entries.
         */
        @Override
        public int getCount()
        {
            return this.pics.size();
        }

        public void setOnPicClickListener(OnPicClickListener listener)
        {
            this.listener = listener;
        }
    }
}
