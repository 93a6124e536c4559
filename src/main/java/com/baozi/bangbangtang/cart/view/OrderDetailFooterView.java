/*
 * Renders the bottom of an order detail: a list of price rows, the total, the order number with a
 * copy action, and the order and payment times. setData rebuilds the price rows in code on each
 * call and turns timestamps given in seconds into local date-time strings. The copy button is
 * wired once during inflation. It hands the last bound order number, label included, to the
 * OrderDetailFooterListener.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.Price;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.Calendar;

public class OrderDetailFooterView extends LinearLayout{
    private LinearLayout priceListLayout;

    private BBTTextView amountText;
    private BBTTextView orderNoText;
    private BBTTextView orderTimeText;
    private BBTTextView payTimeText;
    private TextView copyButton;

    /**
     * Label strings loaded once from resources and put in front of the order number and both
     * times.
     */
    private String orderNoLabel;
    private String orderTimeLabel;
    private String payTimeLabel;

    private OrderDetailFooterListener listener;

    /**
     * Set by setData and read by the copy handler. It is null until the first bind, so a tap
     * before then passes null to the listener.
     */
    private String orderNo;

    public OrderDetailFooterView(Context context) {
        super(context);
        initViews();
    }

    public OrderDetailFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * Inflates through the application context from AppContext rather than the constructor's
     * context, and reads the three labels. It then installs the debounced copy handler, which
     * checks the listener at click time.
     */
    public void initViews(){
        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
        inflater.inflate(R.layout.view_bbtorder_detail_footer, this);
        orderNoLabel = getResources().getString(R.string.text_orderdetail_order_no);
        orderTimeLabel = getResources().getString(R.string.text_orderdetail_order_time);
        payTimeLabel = getResources().getString(R.string.text_orderdetail_pay_time);

        priceListLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_layout_price_list);
        amountText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_amout_price);
        orderNoText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_no);
        orderTimeText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_order_time);
        payTimeText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_pay_time);

        copyButton = (TextView)findViewById(R.id.bbt_orderdetail_btn_copy);
        copyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null){
                    listener.onCopyOrderNo(orderNo);
                }
            }
        });
    }

    public void setData(OrderDetail orderDetail){
        if(orderDetail != null) {

            // Old price rows are removed first so repeated binds do not stack rows. A null
            // orderDetail skips all of this and leaves every field as it was.
            priceListLayout.removeAllViews();
            if(orderDetail.priceList != null) {
                // Each Price becomes a horizontal row with a 10dip top margin. The title has a
                // fixed 180dp width and is left-aligned. The content has zero base width and
                // weight 1, so it fills the rest of the row and is right-aligned, which lines the
                // values up on the right edge.
                for (Price price : orderDetail.priceList) {
                    LinearLayout linearLayout = new LinearLayout(AppContext.getInstance());
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lllp.setMargins(0, (int)BBTUtil.convertDimension(TypedValue.COMPLEX_UNIT_DIP, 10), 0, 0);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(lllp);
                    BBTTextView titleText = new BBTTextView(AppContext.getInstance());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(BBTUtil.dpToPx(180), LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins((int)BBTUtil.convertDimension(TypedValue.COMPLEX_UNIT_DIP, 10), 0, 0, 0);
                    titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    titleText.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize24));
                    titleText.setLayoutParams(llp);
                    titleText.setText(price.title);
                    linearLayout.addView(titleText);

                    BBTTextView contentText = new BBTTextView(AppContext.getInstance());
                    llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.weight = 1;
                    llp.setMargins(0, 0, (int)BBTUtil.convertDimension(TypedValue.COMPLEX_UNIT_DIP, 10), 0);
                    contentText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    contentText.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize24));
                    contentText.setLayoutParams(llp);
                    contentText.setText(price.content);
                    linearLayout.addView(contentText);
                    priceListLayout.addView(linearLayout);
                }
                // The total is only updated inside the priceList check, so with a null list the
                // previous total stays.
                amountText.setText(orderDetail.totalPrice);
            }
            orderNoText.setText(orderNoLabel + orderDetail.orderId);
            // The stored value includes the label, so the copy callback receives the same
            // label-plus-id text that is shown.
            orderNo = orderNoLabel + orderDetail.orderId;
            Calendar calendar = Calendar.getInstance();
            // createTime is in seconds. It is cast to long before the multiply by 1000, so the
            // milliseconds are computed in 64-bit arithmetic. Calendar.getInstance splits the
            // instant using the device's default time zone.
            calendar.setTimeInMillis(((long)orderDetail.createTime)*1000);
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1; // January is 0
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The fields after the year are zero-padded to two digits: a month value of 3 prints
            // as 03 and a minute of 5 as 05. The year prints as is.
            String timeString  = String.format("%d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
            orderTimeText.setText(orderTimeLabel+timeString);

            // The pay time text is cleared for the CREATED state. Any other state, including a
            // null one, formats payTime the same way as createTime, reusing the same Calendar.
            if( orderDetail.orderStat != null && orderDetail.orderStat.equals("CREATED")){
                payTimeText.setText(null);
            }else{
                calendar.setTimeInMillis(((long)orderDetail.payTime)*1000);
                int year1 = calendar.get(Calendar.YEAR);
                int day1 = calendar.get(Calendar.DAY_OF_MONTH);
                int month1 = calendar.get(Calendar.MONTH) + 1; // January is 0
                int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
                int minute1 = calendar.get(Calendar.MINUTE);
                String timeString1  = String.format("%d-%02d-%02d %02d:%02d", year1, month1, day1, hour1, minute1);
                payTimeText.setText(payTimeLabel+timeString1);
            }
        }
    }


    public void setOnClickOrderFooterListener(OrderDetailFooterListener listener){
        this.listener = listener;
    }

    /**
     * Receives the labelled order number when the copy button is tapped.
     */
    public interface OrderDetailFooterListener{
        void onCopyOrderNo(String orderNo);
    }
}
