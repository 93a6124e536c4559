/*
 * Feeds a list of item boxes to a list widget, one row per box, with an empty-state row when the
 * list is null or empty. When pageType is 4, a header row with new, unreleased and released tabs
 * sits at position 0, and every box row shifts down by one. getCount, getItem and getItemViewType
 * all apply that same offset. getView picks the row layout from getItemViewType, reuses
 * convertView through a BoxViewHolder tag, and forwards each tap to the BoxClickListener passed
 * in.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.homepage.ItemBoxGridAdapter;
import com.baozi.bangbangtang.model.ItemBoxDetail;

import java.util.List;

public class BoxListAdapter extends BaseAdapter{
	/**
	 * View type codes: 0 for the header row, 1 for box rows and for the empty-state row.
	 */
	private int typeTop = 0;
	private int typeNormal = 1;
	private Context context;
	private LayoutInflater inflater;
	private List<ItemBoxDetail> boxes;
	/**
	 * Only the value 4 changes behaviour here: it adds the header row and enables the
	 * unreleased-box click path in getView.
	 */
	private int pageType;
	private boolean released;// 为假表着显示的是未发布箱子，真显示的是发布的箱子
	private BoxClickListener listener;
	
	public BoxListAdapter(Context context, List<ItemBoxDetail> boxes, boolean released, int pageType, BoxClickListener listener){
		this.context = context;
		this.boxes = boxes;
		this.released = released;
		this.pageType = pageType;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}
	
	/**
	 * Replaces all three display inputs together. No notifyDataSetChanged is issued here, so the
	 * caller has to trigger the redraw.
	 */
	public void setData(List<ItemBoxDetail> boxes, boolean released, int pageType){
		this.boxes = boxes;
		this.released = released;
		this.pageType = pageType;
	}
	
	@Override
	public int getItemViewType(int position){
		if(this.pageType == 4 ){
			if(position <= 0){
				return typeTop;
			}
		}
		return this.typeNormal;
	}
	@Override
	public int getViewTypeCount(){
		if(this.pageType == 4 ){
			return 2;
		}
		return 1;
	}
	@Override
	public int getCount() {
		if(this.pageType == 4 ){
			// 如果列表数据为空，则显示的是有默认行
			if(boxes != null && boxes.size() > 0){
				return boxes.size() + 1;
			}else{
				return 2;
			}
		}else{
			// 如果列表数据为空，则显示的是有默认行
			if(boxes != null && boxes.size() > 0){
				return boxes.size();
			}else{
				return 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		if(this.pageType == 4 ){
			if(position > 0){
				return boxes.get(position - 1);
			}else{
				return null;
			}
		}else{
			return boxes.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = this.getItemViewType(position);

		if (itemViewType == this.typeTop) {
			BoxViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_other_center_box_top, null);
				holder = new BoxViewHolder();
				holder.newLayout = (LinearLayout) convertView.findViewById(R.id.bbt_other_center_box_top_new);
				holder.unreleasedLayout = (LinearLayout) convertView.findViewById(R.id.bbt_other_center_box_top_unrelease);
				holder.releaseLayout = (LinearLayout) convertView.findViewById(R.id.bbt_other_center_box_top_release);
				convertView.setTag(holder);
			} else {
				holder = (BoxViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, not only on inflate, so a recycled header always
			// reports to the current listener field.
			holder.newLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null){
	                    listener.onNewClick();
                    }
                }
            });
			holder.unreleasedLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null){
	                    listener.onUnreleasedClick();
                    }
                }
            });
			holder.releaseLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null){
	                    listener.onReleaseClick();
                    }
                }
            });
			// Exactly one of the two tabs is marked selected, following the released flag.
			if(released){
				holder.releaseLayout.setSelected(true);
				holder.unreleasedLayout.setSelected(false);
			}else{
				holder.releaseLayout.setSelected(false);
				holder.unreleasedLayout.setSelected(true);
			}
		} else if (itemViewType == this.typeNormal) {
			if(boxes != null && boxes.size() > 0){
				BoxViewHolder holder;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_other_center_box_normal, null);
					holder = new BoxViewHolder();
					holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.bbt_other_center_box_main_layout);
					holder.nameView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_name);
					holder.enterpriseView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_enterprise);
					holder.gridView = (GridView) convertView.findViewById(R.id.bbt_other_center_box_grid_view);
					holder.itemNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_item_num);
					holder.likeNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_like_num);
					holder.commentNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_comment_num);
					convertView.setTag(holder);
				}else{
					holder = (BoxViewHolder) convertView.getTag();
					// The empty-state row is inflated without a tag, so a recycled one returns
					// null here; a fresh box layout is then inflated instead of reusing that view.
					if(holder == null){
						convertView = inflater.inflate(R.layout.item_other_center_box_normal, null);
						holder = new BoxViewHolder();
						holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.bbt_other_center_box_main_layout);
						holder.nameView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_name);
						holder.enterpriseView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_enterprise);
						holder.gridView = (GridView) convertView.findViewById(R.id.bbt_other_center_box_grid_view);
						holder.itemNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_item_num);
						holder.likeNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_like_num);
						holder.commentNumView = (TextView) convertView.findViewById(R.id.bbt_other_center_box_comment_num);
						convertView.setTag(holder);
					}
				}
				// The inner grid is made unclickable and disabled so that it only shows thumbnails
				// and does not react to presses itself.
				holder.gridView.setClickable(false);
				holder.gridView.setPressed(false);
				holder.gridView.setEnabled(false);
				final ItemBoxDetail box = (ItemBoxDetail) getItem(position);
				// Hidden by default; only the pageType 4 unreleased case below makes it visible.
				holder.enterpriseView.setVisibility(View.INVISIBLE);
				if (box != null) {

					holder.nameView.setText(box.boxName);
					holder.itemNumView.setText(box.itemNum + "件相关商品");
					holder.likeNumView.setText(String.valueOf(box.likedNum));
					holder.commentNumView.setText(String.valueOf(box.commentNum));
					// A new grid adapter is built on every bind from the box's itemList.
					ItemBoxGridAdapter gridAdapter = new ItemBoxGridAdapter(context, box.itemList);
					holder.gridView.setAdapter(gridAdapter);
					// The background depends on the item count: fewer than 2 items uses one
					// drawable, 2 or more uses another.
					if(box.itemNum < 2){
						holder.enterpriseView.setBackgroundResource(R.drawable.bbt_postphoto_null_bg);
					}else{
						holder.enterpriseView.setBackgroundResource(R.drawable.bbt_postphoto_btn_next_bg);
					}
					// With pageType 4 and released false, tapping a box reports onBoxClick; every
					// other case reports onBoxDetailClick. box is final, so each listener keeps
					// the box bound in this call.
					if (pageType == 4){
						if (this.released){
							holder.enterpriseView.setVisibility(View.INVISIBLE);
							holder.mainLayout.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    if (listener != null){
		                                listener.onBoxDetailClick(box.boxId);
                                    }
                                }
                            });
						}else{
							holder.enterpriseView.setVisibility(View.VISIBLE);
							holder.mainLayout.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    if (listener != null){
		                                listener.onBoxClick(box.boxId);
                                    }
                                }
                            });
						}
						
					}else{
						holder.enterpriseView.setVisibility(View.INVISIBLE);
						holder.mainLayout.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null){
	                                listener.onBoxDetailClick(box.boxId);
                                }
                            }
                        });
					}
				}
			}else{
				// The empty-state row is inflated fresh on each call and gets no tag; this holder
				// is only used locally.
				BoxViewHolder holder = new BoxViewHolder();
				convertView = inflater.inflate(R.layout.item_other_center_list_nothing, null);
				holder.emptyImageView = (ImageView) convertView.findViewById(R.id.item_other_center_list_nothing_img);					
				holder.emptyTextView = (TextView) convertView.findViewById(R.id.item_other_center_list_nothing_text);
				holder.emptyImageView.setImageResource(R.drawable.ico_album_null);
				holder.emptyTextView.setText(context.getString(R.string.nothing_box_text));
			}
		}
		return convertView;
	}
	
	public void refresh(){
		
	}

	class BoxViewHolder {
		LinearLayout newLayout;
		LinearLayout unreleasedLayout;
		LinearLayout releaseLayout;
		LinearLayout mainLayout;
		TextView nameView;
		TextView enterpriseView;
		GridView gridView;
		TextView likeNumView;
		TextView commentNumView;
		TextView itemNumView;
		ImageView emptyImageView;
		TextView emptyTextView;
	}

    public static abstract class BoxClickListener {
		public abstract void onNewClick();
		public abstract void onUnreleasedClick();
		public abstract void onReleaseClick();
		public abstract void onBoxClick(String boxId);
		public abstract void onBoxDetailClick(String boxId);
	}
}
