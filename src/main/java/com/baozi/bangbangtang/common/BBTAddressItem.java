/*
 * Shows one address entry: name, phone, a joined address line, a masked ID-card number and a
 * verification badge. When no address is given, it shows an empty-state text instead. All three
 * constructors run initView, which inflates item_address_view and caches the children.
 * setAddressData then fills or toggles those children.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Address;

public class BBTAddressItem extends RelativeLayout {
	private TextView nameView;
	private TextView phoneView;
	private TextView messageView;
	private TextView cardIdView;
	private TextView verifyView;
	private LinearLayout contentLayout;
	private TextView emptyView;
	private Context context;
	
	public BBTAddressItem(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}
	
	public BBTAddressItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}
	
	public BBTAddressItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.item_address_view, this);
		this.nameView = (TextView) this.findViewById(R.id.bbt_address_view_name);
		this.phoneView = (TextView) this.findViewById(R.id.bbt_address_view_phone);
		this.messageView = (TextView) this.findViewById(R.id.bbt_address_view_message);
		this.cardIdView = (TextView) this.findViewById(R.id.bbt_address_view_zhengjianhao);
		this.verifyView = (TextView) this.findViewById(R.id.bbt_address_view_zhengjian_yanzheng);
		this.contentLayout = (LinearLayout) this.findViewById(R.id.bbt_address_view_layout);
		this.emptyView = (TextView) this.findViewById(R.id.bbt_address_view_nothing);
	}
	
	public void setAddressData(Address address) {
		if(address != null) {
			nameView.setText(address.name);
			phoneView.setText(address.mobile);
			// The parts are joined with no separators, and Java string concatenation prints a null
			// part as "null".
			messageView.setText(address.province + address.city + address.district + address.location);
			// Values longer than 12 characters keep the first 4, then nine asterisks, then
			// everything from index 14. For example, "ABCDEFGHIJKLMNOPQR" (18 chars) becomes
			// "ABCD*********OPQR", and a 13-char value becomes "ABCD*********", because min(14,
			// 13) gives an empty tail.
			if(!TextUtils.isEmpty(address.cardId) && address.cardId.length() > 12) {
				String num = address.cardId.substring(0,4) + "*********" + address.cardId.substring(Math.min(14, address.cardId.length()));
				cardIdView.setText(num);
			}else {
				cardIdView.setText(address.cardId);
			}
			// A null suggest clears the verification badge that an earlier call may have set.
			if(address.suggest != null) {
				// idNameStat false picks the error color and shape, true picks the ok pair, and
				// suggest supplies the badge text in both cases.
				if(!address.idNameStat) {
					verifyView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_yanzheng_error));
					verifyView.setBackgroundResource(R.drawable.bbt_shape_text_yanzheng_error);
				}else {
					verifyView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_yanzheng_ok));
					verifyView.setBackgroundResource(R.drawable.bbt_shape_text_yanzheng_ok);
				}
				verifyView.setText(address.suggest);
			}else {
				verifyView.setText(null);
				verifyView.setBackgroundResource(0);
			}
			// INVISIBLE rather than GONE keeps the item's height the same whether or not an
			// address is set.
			contentLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}else {
			contentLayout.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
