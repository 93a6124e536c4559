/*
 * A bottom bar for an order's detail screen that shows the total price, a pay countdown, an
 * expired notice, and pay or delete buttons. setData picks which of these are visible from
 * orderStat. For a CREATED order with time left, it starts CountdownHandler, which recomputes the
 * seconds left from payTime and the clock each second, updates the timer text, and greys out the
 * pay button once none remain. payTime is shared between setData and the handler as an absolute
 * time in seconds since the epoch. Pay and delete presses are debounced and forwarded to the
 * OrderDetailBarListener when one is set.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.OrderDetail;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class BBTOrderDetailBarView extends LinearLayout {
    /**
     * Taken from AppContext rather than from the constructor argument, and used only to read the
     * minute and second unit strings.
     */
    private Context context = AppContext.getInstance();
    private BBTTextView totalView;
    private BBTTextView priceView;
    private LinearLayout payTimerLayout;
    private BBTTextView payTimerView;
    private BBTTextView canceledView; //订单已失效
    private TextView payButton;
    private TextView deleteButton; //删除按钮

    private OrderDetailBarListener listener;
    public interface OrderDetailBarListener {
        public void onPayClick();
        public void onDeleteClick();
    }

    //定时器
    public CountdownHandler countdownHandler;
    public int payTime; //支付截止时间（秒）
    private String minuteUnit;
    private String secondUnit;
    /**
     * Static and holding the view only through a WeakReference, so pending delayed messages do not
     * keep the view alive; once the view is collected, messages are ignored.
     */
    public static class CountdownHandler extends Handler {
        protected static final long TICK_INTERVAL_MS = 1000L;

        protected static final int MSG_TICK = 1;
        protected static final int MSG_DISABLE_PAY = 2;
        protected static final int MSG_STOP = 3;

        private WeakReference<BBTOrderDetailBarView> viewRef;

        /**
         * Built with the implicit Handler() constructor, so it is bound to the looper of the
         * thread that first calls startCountdown, and that thread needs one.
         */
        protected CountdownHandler(WeakReference<BBTOrderDetailBarView> viewRef) {
            this.viewRef = viewRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BBTOrderDetailBarView view = this.viewRef.get();
            if (view != null) {
                // Runs before every message, so any pending tick is dropped. MSG_STOP has no case
                // of its own and works only through this removal. Duplicate ticks queued by
                // repeated startCountdown calls also collapse into one here.
                if (view.countdownHandler.hasMessages(MSG_TICK)) {
                    view.countdownHandler.removeMessages(MSG_TICK);
                }
                switch (msg.what) {
                    case MSG_TICK:
                        // For example, payTime 1000125 at clock 1000000 leaves 125 seconds, shown
                        // as 2 minutes 5 seconds, and the next tick is queued one second later. At
                        // 0 or fewer seconds the loop ends and pay is disabled.
                        int nowSeconds = (int)(new Date().getTime() / 1000);
                        int payLeftTime = view.payTime - nowSeconds;
                        if (payLeftTime > 0) {
                            view.setTimeToPay(payLeftTime);
                            if (view.countdownHandler != null) {
                                view.countdownHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
                            }
                        } else {
                            view.setPayEnable(false);
                        }
                        break;
                    case MSG_DISABLE_PAY:
                        view.setPayEnable(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public BBTOrderDetailBarView(Context context) {
        super(context);
        init();
    }

    public BBTOrderDetailBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.view_orderdetail_bar, this);
        totalView = (BBTTextView)findViewById(R.id.bbt_orderdetail_bar_textview_total);
        priceView = (BBTTextView)findViewById(R.id.bbt_orderdetail_bar_textview_price);
        payTimerLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_bar_layout_main_pay_timer);
        payTimerView = (BBTTextView)findViewById(R.id.bbt_orderdetail_bar_textview_main_pay_timer);
        canceledView = (BBTTextView)findViewById(R.id.bbt_orderdetail_bar_textview_canceled);
        deleteButton = (TextView)findViewById(R.id.bbt_orderdetail_bar_btn_main_delete);
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        payButton = (TextView)findViewById(R.id.bbt_orderdetail_bar_btn_main_pay);
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.onPayClick();
                }
            }
        });

        minuteUnit = context.getResources().getString(R.string.text_usercenter_time_minute);
        secondUnit = context.getResources().getString(R.string.text_usercenter_time_seconds);
    }

    /**
     * 订单状态CLOSED，订单关闭，显示删除按钮
     * 订单状态CREATED，待付款，
     *  根据剩余付款时间显示付款倒计时，或显示订单已失效
     */
    public void setData(OrderDetail order) {
        if (order != null) {
            //更新时间
            this.payTime = order.payTime;
            priceView.setText(order.totalPrice);
            // A null orderStat leaves all visibility unchanged after updating the price and
            // payTime.
            if (order.orderStat != null) {
                if (order.orderStat.equals("CLOSED")) { //订单关闭
                    deleteButton.setVisibility(VISIBLE);
                    priceView.setVisibility(INVISIBLE);
                    totalView.setVisibility(INVISIBLE);
                    canceledView.setVisibility(GONE);
                    payTimerLayout.setVisibility(GONE);
                    payButton.setVisibility(GONE);
                    // Runs after the GONE settings above, so payButton and payTimerLayout end up
                    // INVISIBLE in this branch.
                    hideCountdown();
                } else if (order.orderStat.equals("CREATED")) { //待付款
                    deleteButton.setVisibility(GONE);
                    payTimerLayout.setVisibility(VISIBLE);
                    priceView.setVisibility(VISIBLE);
                    totalView.setVisibility(VISIBLE);

                    // Uses the same clock as the handler. Here 1 second or less left already
                    // counts as expired, whereas the handler keeps counting down until 0.
                    int now = (int)(System.currentTimeMillis() / 1000);
                    int time = payTime - now;
                    if (time > 1) { //剩余可支付时间
                        setTimeToPay(time);
                        // Queues the first tick one second out; the text was set just above, so
                        // the timer is not blank in the meantime.
                        startCountdown(); //启动定时器
                        setPayEnable(true); //可支付
                        canceledView.setVisibility(GONE);
                        payButton.setVisibility(VISIBLE);
                    } else { //支付时间已过
                        hideCountdown();
                        canceledView.setVisibility(VISIBLE);
                        payButton.setVisibility(GONE);
                    }
                } else { //其他
                    deleteButton.setVisibility(INVISIBLE);
                    payTimerLayout.setVisibility(INVISIBLE);
                    payButton.setVisibility(INVISIBLE);
                    canceledView.setVisibility(GONE);
                    hideCountdown(); //隐藏定时器相关
                }
            }
        }
    }

    /**
     * 设置能否支付，不能支付则按钮置灰并隐藏倒计时
     */
    public void setPayEnable(boolean enable) {
        // Disabling also hides the timer layout, which is how the countdown disappears when the
        // handler finds no time left.
        if (enable) {
            payButton.setEnabled(true);
            payButton.setAlpha(1f);
            payTimerLayout.setVisibility(VISIBLE);
        } else {
            payButton.setEnabled(false);
            payButton.setAlpha(0.5f);
            payTimerLayout.setVisibility(GONE);
        }
    }

    /**
     * 启动定时器
     */
    public void startCountdown() {
        if (countdownHandler == null)
            countdownHandler = new CountdownHandler(new WeakReference<BBTOrderDetailBarView>(this));
        countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_TICK, CountdownHandler.TICK_INTERVAL_MS);
    }

    /**
     * 停止定时器
     */
    public void stopCountdown() {
        if (countdownHandler != null) {
            // Posts MSG_DISABLE_PAY, which cancels pending ticks and disables pay on the handler's
            // thread; does nothing if no countdown was ever started.
            countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_DISABLE_PAY, 0);
        }
    }

    public void hideCountdown() {
        if (countdownHandler != null) {
            // MSG_STOP is handled later on the handler's thread, while the visibility changes
            // below take effect at once.
            countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_STOP, 0L);
        }
        payButton.setVisibility(INVISIBLE);
        payTimerLayout.setVisibility(INVISIBLE);
    }

    /**
     * Shows the remaining time as whole minutes and seconds, e.g. 125 gives "2<minute>5<second>".
     */
    public void setTimeToPay(long timeToPaySeconds) {
        long minute = timeToPaySeconds / 60;
        long second = timeToPaySeconds % 60;
        String timeStr = "";

        timeStr = minute + minuteUnit + second + secondUnit;
        payTimerView.setText(timeStr);
    }

    public void setOnClickOrderDetailBarListener(OrderDetailBarListener listener) {
        this.listener = listener;
    }
}
