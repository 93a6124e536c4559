/*
 * Feeds a list view with a header row at position 0 followed by one row per coupon, so every list
 * position past the header maps to coupons index position - 1. getView inflates one of two layouts
 * by view type and caches their child views in a CouponViewHolder stored as the row's tag, so a
 * recycled row skips the lookups. Coupon rows are filled from the coupon's text fields and styled
 * by its couponStat. Clicks go out through the CouponListener given to the constructor: the header
 * reports onTopClicked and a coupon row reports the coupon bound to it.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Coupon;

import java.util.List;

/**
 * 优惠券列表Adapter
 * 
 */
public class CouponAdapter extends BaseAdapter {
    /**
     * Callback the host supplies to receive row clicks; the header row calls onTopClicked only
     * when a listener was given, while coupon rows call onCouponClicked on it directly.
     */
    abstract public static class CouponListener {
        /**
         * Call when Top element is clicked.
         */
        public abstract void onTopClicked();

        /**
         * Call when coupon is clicked.
         */
        public abstract void onCouponClicked(Coupon coupon);
    }

    // View Type
    private int TYPE_TOP = 0;
    /**
     * Together with TYPE_TOP (0), these are the only view types, matching getViewTypeCount of 2; a
     * list view expects types from 0 to the count minus 1.
     */
    private int TYPE_COUPON = 1;
    // Context
    private Context context;
    // Coupon Listener
    private CouponListener listener;
    // Coupons
    private List<Coupon> coupons;

    /**
     * CouponAdapter构造方法。
     * 
     * @param context context
     * @param coupons coupons
     * @param listener 监听器
     */
    public CouponAdapter(Context context, List<Coupon> coupons,
            CouponListener listener) {
        this.context = context;
        this.listener = listener;
        this.coupons = coupons;
    }

    /**
     * set coupons
     * @param coupons
     */
    public void setCoupons(List<Coupon> coupons) {
        // Only the reference is replaced; getCount and getItem read this field on every call, and
        // nothing here notifies the list view, so rows refresh once the host reports the change.
        this.coupons = coupons;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; with three coupons, positions 1 to 3 are coupon rows. Negative
        // positions also map to the header.
        return position <= 0 ? TYPE_TOP : TYPE_COUPON;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by one for the header: position 2 returns coupons.get(1), and position 0 returns
        // null.
        return position > 0 ? coupons.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // One extra row for the header, which shows even with no list: null coupons give 1 row,
        // five coupons give 6.
        return coupons == null ? 1 : coupons.size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Header rows carry no coupon data, so their view is wired once when inflated and only
        // reused afterwards; the holder is read back but nothing is bound per position.
        if (getItemViewType(position) == TYPE_TOP) {
            CouponViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_coupon_top, null);
                holder = new CouponViewHolder();
                holder.topLayout = (RelativeLayout) convertView
                        .findViewById(R.id.bbt_coupon_top_layout);
                holder.topLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is checked at click time, so with no listener a header tap
                        // does nothing.
                        if (listener != null) {
                            listener.onTopClicked();
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
        } else {
            // This branch runs only for positions above 0, so the lookup never hits the header's
            // null; a null entry in the list skips all binding below.
            final Coupon coupon = (Coupon) getItem(position);
            CouponViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listitemview_usercenter_mycoupon_list, null);
                holder = new CouponViewHolder();
                holder.mainLayout = (ViewGroup) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_layout_main);
                // Row taps are handled on mainLayout, whose click listener is replaced on every
                // bind further down.
                holder.mainLayout.setClickable(true);
                holder.priceHead = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_price_head);
                holder.price = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_price);
                holder.condition = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_condition);
                holder.title = (TextView)convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_title);
                holder.useStartTime = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_useStartTime);
                holder.useEndTime = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_textview_useEndTime);
                holder.stateImage = (ImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mycoupon_state);
                holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.bbt_usercenter_mycoupon_title_check_layout);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            if (coupon != null) {
                // deduct is split after its first character: the first goes to priceHead and the
                // rest to price, e.g. "¥50" gives "¥" and "50". When deduct is null or has length
                // 0 or 1, both views are cleared.
                if (coupon.deduct != null && coupon.deduct.length() > 1) {
                    String priceHead = coupon.deduct.substring(0, 1);
                    String price = coupon.deduct.substring(1);
                    holder.priceHead.setText(priceHead);
                    holder.price.setText(price);
                } else {
                    holder.priceHead.setText("");
                    holder.price.setText("");
                }
                // Null fields here, and empty times below, clear the text so nothing from a
                // recycled row stays.
                if (coupon.condition != null) {
                    holder.condition.setText(coupon.condition);
                } else {
                    holder.condition.setText("");
                }
                if (coupon.title != null) {
                    holder.title.setText(coupon.title);
                } else {
                    holder.title.setText("");
                }
                if (!TextUtils.isEmpty(coupon.useStartTime)) {
                    holder.useStartTime.setText(coupon.useStartTime);
                } else {
                    holder.useStartTime.setText("");
                }
                if (!TextUtils.isEmpty(coupon.useEndTime)) {
                    holder.useEndTime.setText(coupon.useEndTime);
                } else {
                    holder.useEndTime.setText("");
                }
                // couponStat picks the styling. UNUSED hides the stamp, shows the price in the
                // accent color and other text in the dark default; USED and OVERDUE each show
                // their own stamp image and grey every text with one translucent color. Any other
                // value, or null, changes no color, stamp or check mark, so those keep what the
                // reused view had.
                if (coupon.couponStat != null
                        && coupon.couponStat.equals("UNUSED")) {
                    holder.stateImage.setVisibility(View.INVISIBLE);
                    // The check mark appears only for an unused coupon that has a non-empty uri;
                    // the used and overdue branches hide it.
                    if (!TextUtils.isEmpty(coupon.uri)) {
                        holder.checkLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkLayout.setVisibility(View.INVISIBLE);
                    }
                    int nowPriceColor = 0xFFFF5959;
                    int noDefaultColor = 0xFF333333;
                    holder.priceHead.setTextColor(nowPriceColor);
                    holder.price.setTextColor(nowPriceColor);
                    holder.condition.setTextColor(noDefaultColor);
                    holder.title.setTextColor(noDefaultColor);
                    holder.useStartTime.setTextColor(noDefaultColor);
                    holder.useEndTime.setTextColor(noDefaultColor);
                } else if (coupon.couponStat != null
                        && coupon.couponStat.equals("USED")) {
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.drawable.ic_image_coupon_used);
                    int nowDefaultColor = 0x7F444444;

                    holder.priceHead.setTextColor(nowDefaultColor);
                    holder.price.setTextColor(nowDefaultColor);
                    holder.condition.setTextColor(nowDefaultColor);
                    holder.title.setTextColor(nowDefaultColor);
                    holder.useStartTime.setTextColor(nowDefaultColor);
                    holder.useEndTime.setTextColor(nowDefaultColor);
                    holder.checkLayout.setVisibility(View.INVISIBLE);
                } else if (coupon.couponStat != null
                        && coupon.couponStat.equals("OVERDUE")) {
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.drawable.ic_image_coupon_timeout);
                    
                    int nowDefaultColor = 0x7F444444;
                    holder.priceHead.setTextColor(nowDefaultColor);
                    holder.price.setTextColor(nowDefaultColor);
                    holder.condition.setTextColor(nowDefaultColor);
                    holder.title.setTextColor(nowDefaultColor);
                    holder.useStartTime.setTextColor(nowDefaultColor);
                    holder.useEndTime.setTextColor(nowDefaultColor);
                    holder.checkLayout.setVisibility(View.INVISIBLE);
                }
            }
            
            // Replaced on every bind, not just at inflation, so a recycled row reports the coupon
            // it now shows; coupon is final so the listener can capture it.
            holder.mainLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCouponClicked(coupon);
                }
            });
        }
        return convertView;
    }

    /**
     * One holder type serves both row kinds: header rows fill only topLayout, coupon rows fill the
     * rest, and the row's tag holds whichever was built for that layout.
     */
    class CouponViewHolder {
        /** main layout */
        public ViewGroup mainLayout;
        /** price(單位) */
        public TextView priceHead;
        /** price */
        public TextView price;
        /** title */
        public TextView title;
        /** condition */
        public TextView condition ;
        /** useStartTime */
        public TextView useStartTime;
        /** useEndTime */
        public TextView useEndTime;
        public ImageView badgeImage;
        public LinearLayout extraLayout;
        /** stateImage(timeout, used)*/
        public ImageView stateImage;
        /** top layout */
        public RelativeLayout topLayout;
        /** 选择标志 */
        public LinearLayout checkLayout;
    }
}
