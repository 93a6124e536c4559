/*
 * Supplies brand rows for a reorderable list: callers add, remove and move brands, and each row
 * shows a brand's icon and name. Three cases draw a blank placeholder slot instead of a brand. The
 * first is the position just moved to, once, unless highlighting is disabled. The others are the
 * last position when the add button is hidden, and selectedIndex. addBrand, removeBrand and
 * moveItem set dirty and refresh; getBrandIds returns ids in current display order.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class BrowseBrandAdapter extends BaseAdapter {

	private Context context;
	
	public List<Brand> brands;
	
	private LayoutInflater inflater;
	
	/**
	 * Target of the latest moveItem. It is paired with highlightPending, which the next getView at
	 * that position clears, so the placeholder shows once.
	 */
	private int lastMovedPosition;
	private boolean highlightDisabled = false; 
	private boolean highlightPending = false; 
	
	private boolean dirty = false;
	
	boolean addButtonVisible = true;
	
	/**
	 * -1 means no row is blanked, since positions start at 0.
	 */
	public int selectedIndex = -1;
	
	public BrowseBrandAdapter(Context context, List<Brand> brands) {
		this.context = context;
		this.brands = brands;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setBrands(List<Brand> brands) {
		this.brands = brands;
		notifyDataSetChanged();
	}
	
	public void addBrand(Brand brand) {
		if (this.brands == null) {
			this.brands = new ArrayList<Brand>();
		}
		this.brands.add(brand);
		this.dirty = true;
		notifyDataSetChanged();
	}
	
	public void removeBrand(Brand brand) {
		if (this.brands != null) {
			// List.remove(Object) removes the first equal element; if none matches, the list is
			// unchanged but dirty is still set and the view refreshed.
			this.brands.remove(brand);
			this.dirty = true;
			notifyDataSetChanged();
		}
	}
	
	public int getBrandCount() {
		return this.brands != null ? this.brands.size() : 0;
	}
	
	@Override
	public int getCount() {
		return this.brands != null && this.brands.size() > 0 ? this.brands.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.brands != null && this.brands.size() > 0 ? this.brands.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default state.
		View view = inflater.inflate(R.layout.item_browse_brand, null);
		BrowseBrandHolder holder = new BrowseBrandHolder();
		holder.icon = (ImageView) view.findViewById(R.id.bbt_browse_brand_icon);
		holder.nameView = (TextView) view.findViewById(R.id.bbt_browse_brand_name);
		holder.mask = (ImageView) view.findViewById(R.id.bbt_browse_brand_icon_mask);
		view.setTag(holder);
		
		Brand brand = (Brand) getItem(position);
		if (brand != null) {
			ImageHelper.displayImage(brand.iconUrl, holder.icon);
			holder.nameView.setText(brand.name);
		}
		
		// 刚移动到的位置显示为空白占位
		if (this.highlightPending && position == this.lastMovedPosition && !this.highlightDisabled) {
			holder.icon.setImageBitmap(null);
			holder.icon.setSelected(true);
			holder.icon.setEnabled(true);
			holder.nameView.setText("");
			holder.mask.setVisibility(View.INVISIBLE);
			this.highlightPending = false;
		}

		if (!this.addButtonVisible) {
			if (position == this.brands.size() - 1) {
				holder.icon.setImageBitmap(null);
				holder.icon.setSelected(true);
				holder.icon.setEnabled(true);
				holder.nameView.setText("");
				holder.mask.setVisibility(View.INVISIBLE);
			}
		}
		
		if (this.selectedIndex == position) {
			holder.icon.setImageBitmap(null);
			holder.nameView.setText("");
			holder.mask.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	public void moveItem(int sourcePosition, int targetPosition) {
		this.lastMovedPosition = targetPosition;
		Brand item = (Brand) getItem(sourcePosition);
		// 先插入到目标位置，再移除原位置的元素
		if (sourcePosition < targetPosition) {
			this.brands.add(targetPosition+1, item);
			this.brands.remove(sourcePosition);
		} else {
			this.brands.add(targetPosition, item);
			this.brands.remove(sourcePosition+1);
		}
		this.highlightPending = true;
		this.dirty = true;
		notifyDataSetChanged();
	}
	
	public List<String> getBrandIds(){
		List<String> brandIds = new ArrayList<String>();
		if (this.brands != null) {
			for (Brand brand : this.brands) {
				if (brand != null) {
					brandIds.add(brand.brandId);
				}
			}
		}
		return brandIds;
	}
	
	public boolean isAddButtonVisible() {
		return addButtonVisible;
	}

	/**
	 * Does not notify the adapter, so the new value shows only after the next refresh.
	 */
	public void setAddButtonVisible(boolean addButtonVisible) {
		this.addButtonVisible = addButtonVisible;
	}
	
	public void setHighlightDisabled(boolean highlightDisabled) {
		this.highlightDisabled = highlightDisabled;
	}

	class BrowseBrandHolder {
		ImageView icon;
		TextView nameView;
		ImageView mask;
	}
	
}
