/*
 * Turns a list of Brand records into list rows, each showing the brand's icon, its name and a
 * state marker. The marker appears only while edit mode is on, and its selected state follows the
 * brand's isBrowse flag. So setEditMode and toggleBrowse both change what the rows show, and both
 * then redraw the list. A tap on a row goes to the listener set with setListener, if there is one,
 * together with the brand and its row view.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	
	private Context context;
	private List<Brand> brands;
	private LayoutInflater inflater;
	private BrandClickListener listener;
	
	/**
	 * Decides whether getView shows the state marker. Change it only through setEditMode, which
	 * also redraws the rows.
	 */
	private boolean editMode; //是否是编辑模式
	
	public BrandAdapter(Context context, List<Brand> brands, boolean editMode) {
		super();
		this.context = context;
		this.brands = brands;
		this.editMode = editMode;
		inflater = LayoutInflater.from(context);
	}
	
	public void setBrands(List<Brand> brands) {
		this.brands = brands;
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before its data arrives.
		if ( brands != null && brands.size() > 0 ) {
			return brands.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list, and getView then leaves the row's views as they
		// were.
		if ( brands != null && brands.size() > 0 ) {
			return brands.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a brand's id changes when setBrands reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewHolder holder;
		// Rows are recycled. A row is inflated and its child views cached in a holder tag only
		// when the list has no view to reuse.
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.item_my_follow_brand, null);
			holder = new BrandViewHolder();
			//main layout
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.bbt_follow_brand_item_main_layout);
			//icon
			holder.iconView = (ImageView) convertView.findViewById(R.id.bbt_my_follow_brand_icon);
			//state
			holder.stateView = (ImageView) convertView.findViewById(R.id.bbt_my_follow_brand_state);
			//name
			holder.nameView = (TextView) convertView.findViewById(R.id.bbt_my_follow_brand_name);
			convertView.setTag(holder);
		}
		else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		final Brand brand = (Brand) getItem(position);
		if (brand != null) {
			ImageHelper.displayImage(brand.iconUrl, holder.iconView);
			//编辑模式下才显示
			if ( editMode ) {
				holder.stateView.setVisibility(View.VISIBLE);
			}
			else {
				holder.stateView.setVisibility(View.GONE);
			}
			//是否是已浏览
			if ( brand.isBrowse ) {
				holder.stateView.setSelected(true); //表示选中 已浏览
			}
			else {
				holder.stateView.setSelected(false); //表示未被选中 未浏览
			}
			//name
			holder.nameView.setText(brand.name);
			//listener
			final View rowView = convertView;
			// A new click listener is attached on every bind, so a reused row reports the brand it
			// shows now.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBrandClick(brand, rowView);
					}
				}
			});
		}
		return convertView;
	}
	
	class BrandViewHolder {
		LinearLayout mainLayout;
		ImageView iconView; //标签图
		ImageView stateView; //状态 是否被选中
		TextView nameView; //标签名
	}
	
	public interface BrandClickListener {
		public void onBrandClick(Brand brand, View view);
	}
	
	public void setListener(BrandClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 切换对应品牌的浏览状态
	 * @param brand
	 */
	public void toggleBrowse(Brand brand) {
		// Flips every entry whose brandId matches, so entries with duplicate ids all change
		// together. A null list does nothing. The given brand and each entry's brandId must be
		// non-null.
		if (brands != null) {
			for (Brand item : brands) {
				if ( item.brandId.equals(brand.brandId) ) {
					item.isBrowse = !item.isBrowse;
				}
			}
			notifyDataSetChanged();
		}
	}

}
