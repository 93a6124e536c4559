/*
 * Adapts a list of Coupon objects to rows of a list view. getCount and getItem treat a null or
 * empty list as having no rows. getView inflates a row once, keeps its child views in a
 * CouponViewHolder stored as the row's tag, and refills that holder on every call. The row text
 * comes from the coupon's deduct, condition, title and use times, while couponStat picks the
 * status icon, the check layout's visibility and the text colours. The list is kept by reference,
 * so callers change rows by changing that list and telling the adapter its data changed.
 */
package com.baozi.bangbangtang.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter{
    private Context mContext;

    /**
     * Held exactly as passed to the constructor and may be null; getCount and getItem then report
     * no rows.
     */
    private List<Coupon> coupons;
    private LayoutInflater inflater;

    public CouponAdapter(Context context, List<Coupon> datas) {
        super();
        this.mContext = context;
        this.coupons = datas;
        inflater = LayoutInflater.from(this.mContext);
    }
    @Override
    public int getCount() {
        if (coupons != null && coupons.size() > 0) {
            return coupons.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, and getView then returns the row without filling it.
        if (coupons != null && coupons.size() > 0) {
            return coupons.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // saved in the recycled view's tag is reused, which avoids looking every child up again.
        CouponViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitemview_usercenter_mycoupon_list, null);
            holder = new CouponViewHolder();
            holder.mainLayout = (ViewGroup)convertView.findViewById(R.id.bbt_usercenter_mycoupon_layout_main);
            // Set only when the row is first built; recycled rows keep the setting from then on.
            holder.mainLayout.setClickable(true);
            holder.priceHead=(TextView) convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_price_head);
            holder.price = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_price);
            holder.condition = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_condition);
            holder.title = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_title);
            holder.useStartTime=(TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_useStartTime);
            holder.useEndTime=(TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_useEndTime);
            holder.stateIcon = (ImageView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_state);
            holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.bbt_usercenter_mycoupon_title_check_layout);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder)convertView.getTag();
        }
        // Every branch below sets each view's text, colour and visibility, because a recycled row
        // still shows whatever the previous coupon left in it.
        Coupon coupon = (Coupon)getItem(position);
        if (coupon != null) {
            // The first character goes to priceHead and the rest to price, e.g. "¥20" becomes "¥"
            // and "20". A null or one-character value clears both views.
            if (coupon.deduct != null && coupon.deduct.length() > 1) {
                String value0 = coupon.deduct.substring(0, 1);
                String value1 = coupon.deduct.substring(1);
                holder.priceHead.setText(value0);
                holder.price.setText(value1);
            } else {
                holder.priceHead.setText("");
                holder.price.setText("");
            }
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
            // Null or empty times clear their views.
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
            // These three states restyle the row. Any other or null status hides the icon and
            // check layout and uses the normal colours.
            if (coupon.couponStat != null && coupon.couponStat.equals("UNUSED")) {
                holder.stateIcon.setVisibility(View.INVISIBLE);
                // An unused coupon shows the check layout only when its uri is non-empty.
                if (!TextUtils.isEmpty(coupon.uri)) {
                    holder.checkLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.checkLayout.setVisibility(View.INVISIBLE);
                }
                holder.priceHead.setTextColor(0xFFFF5959);
                holder.price.setTextColor(0xFFFF5959);
                holder.condition.setTextColor(0xFF333333);
                holder.title.setTextColor(0xFF333333);
                holder.useStartTime.setTextColor(0xFF333333);
                holder.useEndTime.setTextColor(0xFF333333);
            } else if (coupon.couponStat != null && coupon.couponStat.equals("USED")) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.ic_image_coupon_used);
                // The 0x7F alpha byte makes used and overdue text a roughly half-transparent grey,
                // against the opaque colours of the other branches.
                holder.priceHead.setTextColor(0x7F444444);
                holder.price.setTextColor(0x7F444444);
                holder.condition.setTextColor(0x7F444444);
                holder.title.setTextColor(0x7F444444);
                holder.useStartTime.setTextColor(0x7F444444);
                holder.useEndTime.setTextColor(0x7F444444);
                holder.checkLayout.setVisibility(View.INVISIBLE);
            } else if (coupon.couponStat != null && coupon.couponStat.equals("OVERDUE")) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.drawable.ic_image_coupon_timeout);
                holder.priceHead.setTextColor(0x7F444444);
                holder.price.setTextColor(0x7F444444);
                holder.condition.setTextColor(0x7F444444);
                holder.title.setTextColor(0x7F444444);
                holder.useStartTime.setTextColor(0x7F444444);
                holder.useEndTime.setTextColor(0x7F444444);
                holder.checkLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.INVISIBLE);
                holder.checkLayout.setVisibility(View.INVISIBLE);
                holder.priceHead.setTextColor(0xFFFF5959);
                holder.price.setTextColor(0xFFFF5959);
                holder.condition.setTextColor(0xFF333333);
                holder.title.setTextColor(0xFF333333);
                holder.useStartTime.setTextColor(0xFF333333);
                holder.useEndTime.setTextColor(0xFF333333);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views so that getView can refill a recycled row without searching the
     * layout again.
     */
    class CouponViewHolder {
        public ViewGroup mainLayout;

        public TextView priceHead;
        public TextView price;
        public TextView title;
        public TextView condition;
        public TextView useStartTime;
        public TextView useEndTime;
        public LinearLayout extraLayout;
        public LinearLayout checkLayout;
        public RelativeLayout extraRelativeLayout;
        public ImageView stateIcon; //状态图标
    }
}
