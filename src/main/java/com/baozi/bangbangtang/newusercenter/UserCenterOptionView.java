/*
 * Builds the current user's option menu: order, coupon, message, look, recommendation, box, like,
 * service and followed-brand rows, plus unread bubbles and an optional city row. initView inflates
 * the layout into this view and wires each row to a UserCenterOptionListener method. The setters
 * let the owner show or clear counts and notes, and resetPoints returns most of them to a blank
 * state. Most row handlers call the listener without a null check, so setOptionListener must be
 * called before those rows can be tapped.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class UserCenterOptionView extends LinearLayout{
	private Context context;

	private RelativeLayout messageLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout couponLayout;
	private RelativeLayout lookLayout;
	private RelativeLayout itemRecommendLayout;
	private RelativeLayout itemBoxLayout;
	private RelativeLayout likeLayout;
	private RelativeLayout serviceLayout;
	private RelativeLayout emptyLayout;
    private RelativeLayout callCenterLayout;
    private RelativeLayout messagePointLayout;
    private RelativeLayout followBrandLayout;
	
	private ImageView orderPointView;
	private ImageView couponPointView;
    private TextView callCenterMessageView;
    private TextView messagePointText;
    private TextView orderMessageView;
    private TextView couponMessageView;
    private LinearLayout cityDividerLayout;
    private TextView cityDividerContent;
    
    private UserCenterOptionListener listener;
    
	public UserCenterOptionView(Context context){
		super(context);
		initView(context);
	}
	
	public UserCenterOptionView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public UserCenterOptionView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_new_usercenter_option, this);
		
		orderLayout = (RelativeLayout) findViewById(R.id.bbt_option_order_layout);
		// Tapping the order row first clears its dot and note and then notifies the listener, so
		// the badge is gone by the time orders open.
		orderLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setOrderPointVisibily(0);
				setOrderMessage(null);
				listener.onOrderClick();
            }
        });
		couponLayout = (RelativeLayout) findViewById(R.id.bbt_option_coupon_layout);
		// Same clear-then-notify order as the order row.
		couponLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setCouponPointVisibily(0);
				setCouponMessage(null);
				listener.onCouponClick();
            }
        });
		messageLayout = (RelativeLayout) findViewById(R.id.bbt_option_message_layout);
		messageLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onMessageClick();
            }
        });
		lookLayout = (RelativeLayout)findViewById(R.id.bbt_option_look_layout);
		lookLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onLookClick();
            }
        });
		itemRecommendLayout = (RelativeLayout)findViewById(R.id.bbt_option_itemrecommend_layout);
		itemRecommendLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
				listener.onItemRecommendClick();
            }
        });
		itemBoxLayout = (RelativeLayout)findViewById(R.id.bbt_option_itembox_layout);
		itemBoxLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
				listener.onItemBoxClick();
            }
        });
		likeLayout = (RelativeLayout)findViewById(R.id.bbt_option_like_layout);
		likeLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                listener.onLikeClick();
            }
        });
		serviceLayout = (RelativeLayout)findViewById(R.id.bbt_option_service_layout);
		serviceLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                listener.onServiceClick();
            }
        });
		orderMessageView = (TextView)findViewById(R.id.bbt_option_order_message);
		couponMessageView = (TextView)findViewById(R.id.bbt_option_coupon_message);
		orderPointView = (ImageView)findViewById(R.id.bbt_option_order_point);
		couponPointView = (ImageView)findViewById(R.id.bbt_option_coupon_point);
		
		messagePointLayout = (RelativeLayout) findViewById(R.id.bbt_qipao_layout);
		messagePointText = (TextView) findViewById(R.id.bbt_tabbtn_qipao);
		
		cityDividerLayout = (LinearLayout) findViewById(R.id.bbt_option_city_divider_layout);
		cityDividerContent = (TextView) findViewById(R.id.bbt_option_city_divider_content);
		
		callCenterLayout = (RelativeLayout)findViewById(R.id.bbt_callcenter_qipao_layout);
		callCenterMessageView = (TextView)findViewById(R.id.bbt_callcenter_tabbtn_qipao);	

		followBrandLayout = (RelativeLayout)findViewById(R.id.bbt_option_follow_brand_layout);
		// Unlike the rows above, this handler checks for a null listener and is not debounced.
		followBrandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null){
					listener.onFollowBrandClick();
				}
			}
		});
	}
	/**
	 * 0 hides the dot with INVISIBLE, so the row keeps its layout space; any other value,
	 * including a negative one, shows it.
	 */
	public void setOrderPointVisibily(int visibly){
		if(visibly == 0){
			orderPointView.setVisibility(View.INVISIBLE);
		}else{
			orderPointView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same rule as setOrderPointVisibily: only 0 hides the coupon dot.
	 */
	public void setCouponPointVisibily(int visibly){
		if(visibly == 0){
			couponPointView.setVisibility(View.INVISIBLE);
		}else{
			couponPointView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 0 hides the bubble; any other value shows it with that number in fake-bold text, so 5 shows
	 * "5".
	 */
	public void setMessagePointVisibily(int num){
		if(num == 0){
			messagePointLayout.setVisibility(View.INVISIBLE);
		}else{
			messagePointLayout.setVisibility(View.VISIBLE);
			messagePointText.getPaint().setFakeBoldText(true);
			messagePointText.setText(String.valueOf(num));
		}
	}
	
	/**
	 * Counts of 0 or less hide the bubble, unlike setMessagePointVisibily, which hides it only on
	 * exactly 0.
	 */
	public void setCallCenterMsg(int callCenterMsgCount){
		 if(callCenterMsgCount <= 0){
			 callCenterLayout.setVisibility(INVISIBLE);
		 }else{
			 callCenterLayout.setVisibility(VISIBLE);
			 callCenterMessageView.getPaint().setFakeBoldText(true);
			 callCenterMessageView.setText(String.valueOf(callCenterMsgCount));
		}
	}
	/**
	 * Each call with isCity true replaces the row's tap listener so it reports the latest cityId.
	 * With false the row is GONE and takes no space.
	 */
	public void setCityDivider(boolean isCity, String content, final String cityId){
		if (isCity){
			cityDividerLayout.setVisibility(View.VISIBLE);
			cityDividerContent.setText(content);
			cityDividerLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null){
		                listener.onCityDividerClick(cityId);
                    }
                }
            });
		}else{
			cityDividerLayout.setVisibility(View.GONE);
		}
	}
	public void setOrderMessage(String message){
		this.orderMessageView.setText(message);
	}
	public void setCouponMessage(String message){
		this.couponMessageView.setText(message);
	}
	
	/**
	 * Clears the order, coupon and message badges, both notes, and the city row; the call-center
	 * bubble is left as it is.
	 */
	public void resetPoints(){
		orderPointView.setVisibility(View.INVISIBLE);
		couponPointView.setVisibility(View.INVISIBLE);
		messagePointLayout.setVisibility(View.INVISIBLE);
		setOrderMessage(null);
		setCouponMessage(null);
		cityDividerLayout.setVisibility(View.GONE);
		cityDividerContent.setText(null);
	}
	public void setOptionListener(UserCenterOptionListener listener){
		this.listener = listener;
	}
	public interface UserCenterOptionListener {
		void onOrderClick();
		void onCouponClick();
		void onMessageClick();
		void onLookClick();
		void onItemRecommendClick();
		void onItemBoxClick();
		void onLikeClick();
		void onServiceClick();
		void onCityDividerClick(String cityId);
        void onCallCenterClick();
		void onFollowBrandClick();
	}
}
