/*
 * Shows one cell of a horizontal strip of looks. The cell inflates a layout that stacks a rounded
 * image and a "see all" view, loads the first picture of a MultiLook into the image, and
 * setSeeAllMode switches which of the two stacked views is visible and drawn on top.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class RelateLookScrollItemView extends LinearLayout {
	
	private Context context;
	
	private boolean seeAllMode = false;
	private View seeAllView;
	private RoundedImageView imageView;
	
	private OnRelateLookScrollItemClickListener listener;

	public RelateLookScrollItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RelateLookScrollItemView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		this.context = context;
		// Inflating with this as the root attaches the layout's children to this view, so the two
		// findViewById lookups below only work after this call.
		LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_relatelook_scrollitem, this);

		seeAllView = findViewById(R.id.bbt_sellitem_brand_relatelook_item_seeall);
		imageView = (RoundedImageView)findViewById(R.id.bbt_sellitem_brand_relatelook_item_imageview);
	}
	
	/**
	 * Only the first picture is used. With no usable picture the image view is cleared.
	 */
	public void setData(MultiLook multiLook) {
		if (multiLook != null && multiLook.multiLookPicList != null
				&& multiLook.multiLookPicList.size() > 0 && multiLook.multiLookPicList.get(0) != null) {
			ImageHelper.displayImage(multiLook.multiLookPicList.get(0).picUrl, imageView);
		} else {
			imageView.setImageDrawable(null);
		}
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hidden view's space, so the cell size stays the same in
	 * both modes. bringToFront moves the visible view to the end of the child order so it draws
	 * above the other one.
	 */
	public void setSeeAllMode(boolean seeAll) {
		seeAllMode = seeAll;
		if (seeAll) {
			imageView.setVisibility(INVISIBLE);
			seeAllView.setVisibility(VISIBLE);
			seeAllView.bringToFront();
		} else {
			imageView.setVisibility(VISIBLE);
			seeAllView.setVisibility(INVISIBLE);
			imageView.bringToFront();
		}
	}
	
	public void setOnClickRelateLookScrollItemListener(OnRelateLookScrollItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callback type for this cell. The stored listener is only kept here and passed in from
	 * outside.
	 */
	public interface OnRelateLookScrollItemClickListener {
		public void onUserClick(User user);
	}
}
