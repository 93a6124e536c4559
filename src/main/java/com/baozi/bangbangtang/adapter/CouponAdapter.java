/*
 * Backs a coupon list whose position 0 is a fixed header holding a clickable exchange entry, and
 * whose later positions show coupons shifted by one, so position p shows coupons.get(p - 1). The
 * header is built in code rather than inflated, and two view types keep its view apart from coupon
 * views when the list recycles them. Coupon rows are inflated from a layout with their views
 * cached in a holder tag, and each text field is rewritten or cleared on every bind. Taps go to
 * the CouponListener given to the constructor: the header calls onExchangeClick, and a coupon row
 * calls onCouponClick with its coupon.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.model.basic.Coupon;

import java.util.List;

/**
 * 优惠券Adapter
 */
public class CouponAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, which is 0 and 1 here.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_COUPON = 1;

    /**
     * May be null, in which case the adapter still shows the header alone.
     */
    private List<Coupon> coupons;
    private LayoutInflater inflater;
    private Context context;

    private CouponListener listener;

    /**
     * Stores the list and listener as given; the list is read again on every call, so the adapter
     * shows whatever the list holds when it is next drawn.
     */
    public CouponAdapter(Context context, List<Coupon> data, CouponListener listener) {
        coupons = data;
        this.context = context;
        inflater= LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Callbacks for the header's exchange entry and for taps on a coupon row.
     */
    public abstract static class CouponListener {
        public abstract void onExchangeClick();
        public abstract void onCouponClick(Coupon coupon);
    }

    class CouponHolder {
        public ViewGroup layoutMain;
        public TextView priceHeadView;
        public TextView priceView;
        public TextView titleView;
        public TextView conditionView;
        public ImageView badgeView;
        public LinearLayout exchangeLayout;
        public ImageView stateIcon;
        public TextView startTimeView;
        public TextView endTimeView;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the header and one for coupon rows, so the list never hands a header view
        // to a coupon position or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; for example, position 3 is a coupon row.
        return position <= 0 ? TYPE_HEADER : TYPE_COUPON;
    }

    @Override
    public int getCount() {
        // One extra slot for the header: 4 coupons give a count of 5, and a null list gives 1.
        return coupons == null ? 1 : coupons.size() + 1;
    }

    public Coupon getCoupon(int position) {
        // Maps a list position to a coupon index by subtracting the header slot, so position 1
        // gives coupons.get(0); position 0 or below gives null.
        return position > 0 ? coupons.get(position-1) : null;
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header and coupon branches each build and reuse their own kind of view, which the
        // view types keep separate.
        if (getItemViewType(position) == TYPE_HEADER) {
            LinearLayout fatherLayout;
            if (convertView == null) {
                // The root uses AbsListView params because it is placed directly in the list.
                AbsListView.LayoutParams fatherLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fatherLayout = new LinearLayout(context);
                convertView = fatherLayout;
                {//设置父布局属性
                    fatherLayout.setLayoutParams(fatherLayoutParams);
                }

                //兑换入口
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // One dimension serves as the left, right and top margin of the entry and as the
                // top and bottom margin of its text.
                int margin = context.getResources().getDimensionPixelSize(R.dimen.ds20);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.topMargin = margin;

                // The exchange entry is a clickable LinearLayout nested in the root, with the
                // coupon-list drawable as its background and the text as its only child.
                LinearLayout layout = new LinearLayout(context);
                layout.setBackground(context.getResources().getDrawable(R.drawable.bbt_coupon_list));
                layout.setLayoutParams(layoutParams);
                layout.setClickable(true);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Null-checked here, so the header works even without a listener.
                        if (listener != null ) {
                            listener.onExchangeClick();
                        }
                    }
                });
                fatherLayout.addView(layout);

                {//文字
                    BBTTextView textView = new BBTTextView(context);
                    textView.setText(context.getResources().getString(R.string.text_usercenter_mycoupon_exchange));
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.topMargin = margin;
                    textLayoutParams.bottomMargin = margin;
                    textView.setLayoutParams(textLayoutParams);
                    textView.setGravity(Gravity.CENTER);
                    // The size is read as a pixel dimension and applied in pixel units, so density
                    // scaling happens only once.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fontsize8));
                    textView.setTextColor(context.getResources().getColor(R.color.bbt_color_price_sell));
                    layout.addView(textView);
                }

                // The root gets the list background color, so the margin area around the entry
                // shows that color.
                convertView.setBackgroundColor(context.getResources().getColor(R.color.bbt_color_listview_bg));

                // The header's holder records only the exchange layout; its other fields stay
                // null.
                CouponHolder holder = new CouponHolder();
                holder.exchangeLayout = layout;

                convertView.setTag(holder);
            }else {
                // A reused header needs no rebinding because its content never changes.
                CouponHolder holder = (CouponHolder)convertView.getTag();
            }
        } else {
            // Read before the view is prepared so the click listener below can capture it; this
            // branch only runs for positions above 0, where getCoupon reads the list.
            final Coupon coupon = getCoupon(position);
            CouponHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitemview_usercenter_mycoupon_list, null);
                holder = new CouponHolder();
                holder.layoutMain = (ViewGroup)convertView.findViewById(R.id.bbt_usercenter_mycoupon_layout_main);
                // Made clickable once at inflation; the click listener itself is replaced on every
                // bind below.
                holder.layoutMain.setClickable(true);
                holder.priceHeadView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_price_head);
                holder.priceView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_price);
                holder.conditionView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_condition);
                holder.titleView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_title);
                holder.stateIcon = (ImageView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_state);
                holder.startTimeView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_useStartTime);
                holder.endTimeView = (TextView)convertView.findViewById(R.id.bbt_usercenter_mycoupon_textview_useEndTime);
                convertView.setTag(holder);
            } else {
                holder = (CouponHolder)convertView.getTag();
            }

            if (coupon != null) {
                // The first character of deduct goes to the head view and the rest to the price
                // view. For example, "¥50" gives "¥" and "50". Values of length 1 or less clear
                // both views.
                if (coupon.deduct != null && coupon.deduct.length() > 1) {
                    String head = coupon.deduct.substring(0, 1);
                    String price = coupon.deduct.substring(1, coupon.deduct.length());
                    holder.priceHeadView.setText(head);
                    holder.priceView.setText(price);
                } else {
                    holder.priceHeadView.setText("");
                    holder.priceView.setText("");
                }
                if (coupon.condition != null) {
                    holder.conditionView.setText(coupon.condition);
                } else {
                    holder.conditionView.setText("");
                }
                if (coupon.title != null) {
                    holder.titleView.setText(coupon.title);
                } else {
                    holder.titleView.setText("");
                }
                // Empty start and end times clear their views.
                if (!TextUtils.isEmpty(coupon.useStartTime)) {
                    holder.startTimeView.setText(coupon.useStartTime);
                } else {
                    holder.startTimeView.setText("");
                }
                if(!TextUtils.isEmpty(coupon.useEndTime)){
                    holder.endTimeView.setText(coupon.useEndTime);
                } else {
                    holder.endTimeView.setText("");
                }

                // UNUSED means full opacity and no icon, USED means 0.5 with the used icon, and
                // OVERDUE means 0.7 with the timeout icon. Any other state shows full opacity and
                // no icon.
                if (coupon.couponStat != null && coupon.couponStat.equals("UNUSED")) {
                    holder.layoutMain.setAlpha(1.0f);
                    holder.stateIcon.setVisibility(View.INVISIBLE);
                } else if (coupon.couponStat != null && coupon.couponStat.equals("USED")) {
                    holder.layoutMain.setAlpha(0.5f);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_image_coupon_used);
                } else if (coupon.couponStat != null && coupon.couponStat.equals("OVERDUE")) {
                    holder.layoutMain.setAlpha(0.7f);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_image_coupon_timeout);
                } else {
                    holder.layoutMain.setAlpha(1.0f);
                    holder.stateIcon.setVisibility(View.INVISIBLE);
                }
            }
            // Set again on every bind so the captured coupon matches the current position rather
            // than the coupon the recycled view showed before.
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCouponClick(coupon);
                }
            });
        }
        return convertView;
    }
}
