/*
 * Shows one order in the user's order list: a status line, every SKU of the order across all its
 * groups, and pay or delete controls chosen by the order state. setData drives everything. For a
 * CREATED order it copies the pay deadline, in seconds since the epoch, into payDeadline and
 * starts a CountdownHandler. That handler holds the view only weakly and rereads the clock on each
 * one-second tick. It rewrites the timer text through setTimeToPay and dims the pay button through
 * setPayEnable once time runs out. Clicks reach the outside only through the public
 * OrderActionListener field, which is read at click time, so it can be set before or after
 * setData.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class BBTUserCenterMyOrderItemMainView extends LinearLayout {
    /**
     * The application context, not the one passed to the constructor, is used to inflate the
     * layout, create the extra SKU rows and read the unit strings. Field initializers run right
     * after super() returns, so this is already set when initViews runs.
     */
    private Context context = AppContext.getInstance();

    /**
     * Created lazily by startCountdown and kept afterwards, so stopCountdown and disablePayNow
     * post nothing before the first countdown has started.
     */
    public CountdownHandler countdownHandler;
    /**
     * Pay deadline as epoch seconds, compared against the clock on every tick; set to 0 when
     * setData gets null.
     */
    public int payDeadline;
    public OrderActionListener orderListener;

    private TextView orderStatusView;
    private BBTUserCenterMyOrderItemMainSkuView firstSkuView;
    private LinearLayout skuListLayout;
    private LinearLayout payTimerLayout;
    private TextView payTimerText;
    private Button payButton;
    private Button deleteButton;

    private OrderDetail order;
    private String minuteUnit;
    private String secondUnit;

    public BBTUserCenterMyOrderItemMainView(Context context) {
        super(context);
        initViews();
    }

    public BBTUserCenterMyOrderItemMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_usercenter_itemview_order_main, this);
        orderStatusView = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_topstatus);

        skuListLayout = (LinearLayout) findViewById(R.id.bbt_usercenter_myorder_layout_order_main_list_plus);
        firstSkuView = (BBTUserCenterMyOrderItemMainSkuView) findViewById(R.id.bbt_usercenter_myorder_layout_order_main_firstitem);

        payTimerLayout = (LinearLayout) findViewById(R.id.bbt_usercenter_myorder_layout_main_pay_timer);
        payTimerText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_main_pay_timer);
        payButton = (Button) findViewById(R.id.bbt_usercenter_myorder_btn_main_pay);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the first setData, or after setData(null), are ignored.
                if (orderListener != null && order != null) {
                    orderListener.onPayClick(order);
                }
            }
        });

        deleteButton = (Button) findViewById(R.id.bbt_usercenter_myorder_btn_main_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderListener != null && order != null) {
                    orderListener.onDeleteClick(order);
                }
            }
        });

        // Read once here; setTimeToPay appends them after the minute and second counts.
        minuteUnit = context.getResources().getString(R.string.text_usercenter_time_minute);
        secondUnit = context.getResources().getString(R.string.text_usercenter_time_seconds);
    }

    /**
     * Exposes the timer text to callers; while a countdown runs, each tick overwrites it through
     * setTimeToPay.
     */
    public TextView getTimeToPayTextView() {
        return payTimerText;
    }

    public void setData(final OrderDetail order) {
        // Extra SKU rows from the previous bind are dropped first, so rebinding never stacks rows
        // from an earlier order.
        skuListLayout.removeAllViews();
        this.order = order;

        if (this.order != null) {
            payDeadline = this.order.payTime;

            orderStatusView.setText(order.orderStatShow);

            if (order.skuGroupList != null) {
                // The first SKU found in any group, not one per group, goes to the fixed
                // firstSkuView, and later ones get new rows. With groups A:{s1,s2} and B:{s3}, s1
                // fills firstSkuView while s2 and s3 are added to skuListLayout.
                boolean firstSku = true;
                for (SkuGroup group : this.order.skuGroupList) {
                    if (group.skuList != null) {
                        // Each click listener captures its own sku together with the order passed
                        // in.
                        for (final CartSku sku : group.skuList) {
                            if (firstSku) {
                                firstSkuView.setData(sku);
                                firstSkuView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (orderListener != null) {
                                            orderListener.onSkuClick(sku, order);
                                        }
                                    }
                                });
                                firstSku = false;
                            }
                            else {
                                BBTUserCenterMyOrderItemMainSkuView skuView = new BBTUserCenterMyOrderItemMainSkuView(context);
                                skuView.setData(sku);
                                skuView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (orderListener != null) {
                                            orderListener.onSkuClick(sku, order);
                                        }
                                    }
                                });
                                skuListLayout.addView(skuView);
                            }
                        }
                    }
                }
                // firstSkuView is hidden only when groups were present but held no SKUs. With a
                // null skuGroupList its data and visibility stay as they were.
                firstSkuView.setVisibility(firstSku ? View.GONE : View.VISIBLE);
            }

            if (this.order.orderStat != null) {
                if (this.order.orderStat.equals("CLOSED")) {
                    deleteButton.setVisibility(View.VISIBLE);
                    payTimerLayout.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    // stopCountdown runs last and sets the pay button and timer to INVISIBLE, so
                    // that is their final state here.
                    stopCountdown();
                }
                else if (this.order.orderStat.equals("CREATED")) {
                    deleteButton.setVisibility(View.GONE);
                    payTimerLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);

                    // Seconds left come from the wall clock, not from a stored counter. With
                    // payDeadline = now + 125, this shows 2 minutes 5 seconds and posts the first
                    // tick one second later. With 1 or fewer seconds left, the countdown is
                    // stopped and the pay controls are hidden.
                    int dateNow = (int) (System.currentTimeMillis()/1000);
                    int secToPay = this.payDeadline - dateNow;
                    if (secToPay <= 1) {
                        stopCountdown();
                    }
                    else {
                        setTimeToPay(secToPay);
                        startCountdown();
                        setPayEnable(true);
                    }
                }
                else {
                    // Any other status hides all three controls but keeps their space with
                    // INVISIBLE.
                    deleteButton.setVisibility(View.INVISIBLE);
                    payTimerLayout.setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.INVISIBLE);
                    stopCountdown();
                }
            }
        }
        else {
            payDeadline = 0;
        }
    }

    /**
     * Disabling dims the button to half alpha and removes the timer row; enabling restores both.
     * The tick handler calls this with false once time runs out.
     */
    public void setPayEnable(boolean isPayEnabled) {
        if (isPayEnabled) {
            payButton.setEnabled(true);
            payButton.setAlpha(1.0f);
            payTimerLayout.setVisibility(View.VISIBLE);
        }
        else {
            payButton.setEnabled(false);
            payButton.setAlpha(0.5f);
            payTimerLayout.setVisibility(View.GONE);
        }
    }

    public void startCountdown() {
        // Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one, normally the UI thread.
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(new WeakReference<BBTUserCenterMyOrderItemMainView>(this));
        }
        // Each call posts another tick. If several are queued, the first one handled removes the
        // rest, so only one chain keeps running.
        countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_TICK, CountdownHandler.TICK_INTERVAL_MS);
    }

    public void disablePayNow() {
        if (countdownHandler != null) {
            // Even with zero delay the message is queued, so the disable runs later on the
            // handler's thread, not inside this call.
            countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_DISABLE_PAY, 0);
        }
    }

    public void stopCountdown() {
        if (countdownHandler != null) {
            // MSG_STOP has no case in the switch. It works only because every handled message
            // first removes the pending tick, which ends the chain. The visibility changes below
            // take effect at once.
            countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_STOP, 0);
        }
        payButton.setVisibility(View.INVISIBLE);
        payTimerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The seconds are shown as whole minutes and seconds, without padding. 125 gives
     * "2" + minuteUnit + "5" + secondUnit.
     */
    public void setTimeToPay(long secondsToPay) {
        long minutes = secondsToPay / 60;
        long seconds = secondsToPay % 60;
        String timerText = ""+ minutes + minuteUnit + seconds + secondUnit;
        payTimerText.setText(timerText);
    }

    // Updates the pay countdown once per second; any message cancels a pending tick first.
    public static class CountdownHandler extends Handler {
        protected final static int MSG_TICK = 1;
        protected final static int MSG_DISABLE_PAY = 2;
        protected final static int MSG_STOP = 3;
        protected final static long TICK_INTERVAL_MS = 1000L;

        /**
         * Held weakly so a queued tick does not keep a removed view alive; once the view is
         * collected, incoming messages are dropped.
         */
        private WeakReference<BBTUserCenterMyOrderItemMainView> owner;

        protected CountdownHandler(WeakReference<BBTUserCenterMyOrderItemMainView> owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BBTUserCenterMyOrderItemMainView owner = this.owner.get();
            if (owner != null) {
                // Clearing the pending tick first is what lets MSG_STOP and MSG_DISABLE_PAY end
                // the loop. It also discards a duplicate tick left by a second startCountdown.
                if (owner.countdownHandler.hasMessages(MSG_TICK)) {
                    owner.countdownHandler.removeMessages(MSG_TICK);
                }
            }
            else {
                return;
            }

            switch (msg.what) {
                default:
                    break;
                case MSG_TICK:
                    // Recomputing from the clock keeps the display right even when a tick arrives
                    // late. A tick that finds 0 or fewer seconds left does not reschedule, which
                    // ends the countdown.
                    int dateNow = (int) (new Date().getTime()/1000);
                    int secToPay = owner.payDeadline - dateNow;
                    if (secToPay > 0) {
                        owner.setTimeToPay(secToPay);
                        if (owner.countdownHandler != null) {
                            owner.countdownHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
                        }
                    }
                    else {
                        owner.setPayEnable(false);
                    }
                    break;
                case MSG_DISABLE_PAY:
                    owner.setPayEnable(false);
                    break;
            }
        }
    }

    /**
     * Each callback receives the order passed to the last setData call.
     */
    public interface OrderActionListener {
        void onSkuClick(CartSku sku, OrderDetail orderDetail);
        void onDeleteClick(OrderDetail orderDetail);
        void onPayClick(OrderDetail orderDetail);
    }
}
