/*
 * Backs a ListView-style grid of looks in which each list row shows up to three look thumbnails.
 * The constructor splits the incoming looks into rows of three through groupRows, and getCount,
 * getItem and getView all index into that rows list. When pageType is 4, every data row moves down
 * by one to make room for a clickable header row at position 0. An empty or null look list yields
 * a single placeholder row, plus the header for page type 4. Header taps and thumbnail taps go to
 * the LookClickListener passed to the constructor.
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
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class LookGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each inner list holds one to three looks, and only the last row can hold fewer than three.
     * The field stays null if the constructor receives a null list.
     */
    private List<List<LookDetail>> rows;
    private LayoutInflater inflater;
    /**
     * getView compares getItemViewType against these two ids to tell header rows from look rows.
     */
    private int headerType = 0;
    private int itemType = 1;
    private LookClickListener listener;
    private int pageType;
    
    public LookGridAdapter(Context context,List<LookDetail> looks,int pageType,LookClickListener listener){
        this.context=context;
        // groupRows only touches rows, so it can run before inflater and listener are assigned.
        groupRows(looks);
        this.pageType=pageType;
        this.inflater=LayoutInflater.from(context);
        this.listener=listener;
    }
    
    // Groups the looks into rows of three for the grid
    public void groupRows(List<LookDetail> looks){
        // A null list leaves rows as it was; on first construction that means null, which getCount
        // treats as empty.
        if (looks != null) {
            // A fresh list is built on every call, so each call regroups from scratch instead of
            // appending.
            rows=new ArrayList<List<LookDetail>>();
            int len=looks.size();
            List<LookDetail> row=null;
            int i=0;
            for (LookDetail look : looks) {
                // mod is the look's slot in the current row: 0 starts a new row and 2 completes
                // it. Example with 5 looks: indexes 0-2 form row one, added at index 2; indexes
                // 3-4 form row two, added at index 4 because it is len - 1.
                int mod=i % 3;
                if (mod == 0) {
                    row=new ArrayList<LookDetail>();
                    row.add(look);
                    // A row is added only when it is full or when this is the last look, so a
                    // trailing partial row is kept and no row is added twice.
                    if (i == len - 1) {
                        rows.add(row);
                    }
                } else if (mod == 1) {
                    row.add(look);
                    if (i == len - 1) {
                        rows.add(row);
                    }
                } else if (mod == 2) {
                    row.add(look);
                    rows.add(row);
                }
                i++;
            }
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Page type 4 shows an extra header row at position 0
        if (pageType == 4) {
            if (position <= 0) {
                return headerType;
            } else{
                return itemType;
            }
        } else{
            return itemType;
        }
    }
    @Override
    public int getViewTypeCount() {
        // Two view types exist only when there is a header, so recycled header views and row views
        // are kept apart.
        if (pageType == 4) {
            return 2;
        } else{
            return 1;
        }
    }
    
    @Override
    public int getCount() {
        if (pageType == 4) {
            // Example: 7 looks give 3 rows, so page type 4 reports 4 positions. With no rows it
            // reports 2: the header and one placeholder.
            if (rows != null && rows.size() > 0) {
                return rows.size()+1;
            } else{
                return 2;
            }
        } else{
            if (rows != null && rows.size() > 0) {
                return rows.size();
            } else{
                // With no rows, one position is still reported so that getView can show the
                // empty-state placeholder.
                return 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if (pageType == 4) {
            // Positions after the header map to rows[position - 1]; position 0 is the header and
            // has no row.
            if (position > 0) {
                return rows.get(position-1);
            } else{
                return null;
            }
        } else{
            // Without a header, the position maps directly to a row; getView reaches this call
            // only when rows is non-empty.
            return rows.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, and the lone placeholder row reports 0.
        if (rows != null && rows.size() > 0) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == headerType) {
            LookViewHolder holder;
            // Only a null convertView is inflated, because the separate header view type means a
            // recycled view arriving here came from a header.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_other_center_look_post, null);
                holder=new LookViewHolder();
                holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.bbt_other_center_look_post_layout);
                convertView.setTag(holder);
            } else {
                holder=(LookViewHolder)convertView.getTag();
            }
            // The click handler is reattached on every bind and reads the listener field when
            // clicked.
            holder.headerLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick(v);
                    }
                }
            });
        } else {
            if (rows != null && rows.size() > 0) {
                LookViewHolder holder;
                // A recycled view whose holder has no images list came from the placeholder
                // layout, so it is inflated again as a look row instead of being reused.
                if (convertView == null || ((LookViewHolder)convertView.getTag()).images == null) {
                    convertView = inflater.inflate(R.layout.item_other_center_look, null);
                    holder=new LookViewHolder();
                    holder.image1 = (ImageView)convertView.findViewById(R.id.bbt_othercenter_look_view1);
                    holder.image2 = (ImageView)convertView.findViewById(R.id.bbt_othercenter_look_view2);
                    holder.image3 = (ImageView)convertView.findViewById(R.id.bbt_othercenter_look_view3);
                    holder.images=new ArrayList<ImageView>();
                    holder.images.add(holder.image1);
                    holder.images.add(holder.image2);
                    holder.images.add(holder.image3);
                    convertView.setTag(holder);
                } else {
                    holder=(LookViewHolder)convertView.getTag();
                    // All three cells are hidden first so that thumbnails from an earlier row do
                    // not linger; the loop below shows only the cells this row fills, so a
                    // two-look row leaves the third cell invisible.
                    for (ImageView image : holder.images) {
                        image.setVisibility(View.INVISIBLE);
                    }
                }
                List<LookDetail> row=(List<LookDetail>)getItem(position);
                if (row != null && row.size() > 0) {
                    // groupRows caps row.size() at three, which matches the three image views in
                    // holder.images.
                    for (int i = 0; i < row.size(); i++) {
                        final LookDetail look=row.get(i);
                        ImageView imageView=holder.images.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        // Image loading is skipped when look or its picUrl is null, but the cell
                        // is still made visible.
                        if (look != null && look.picUrl != null) {
                            ImageHelper.displayImage(look.picUrl, imageView);
                        }
                        // look is final so that each cell's click reports its own lookId.
                        imageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null) {
                                    listener.onLookClick(look.lookId);
                                }
                            }
                        });
                    }
                }
            } else {
                LookViewHolder holder;
                // Unlike the other adapters, this placeholder reuses convertView when it is a
                // placeholder too; a recycled look row is replaced by a fresh inflate.
                if (convertView == null || ((LookViewHolder)convertView.getTag()).emptyImage == null) {
                    holder=new LookViewHolder();
                    convertView = inflater.inflate(R.layout.item_other_center_list_nothing, null);
                    holder.emptyImage=(ImageView)convertView.findViewById(R.id.item_other_center_list_nothing_img);
                    holder.emptyText=(TextView)convertView.findViewById(R.id.item_other_center_list_nothing_text);
                    convertView.setTag(holder);
                } else {
                    holder=(LookViewHolder)convertView.getTag();
                }
                // The placeholder image and text are set on every bind, whether the view was
                // inflated or reused.
                holder.emptyImage.setImageResource(R.drawable.ic_emptyicon_look_profile);
                holder.emptyText.setText(context.getString(R.string.nothing_look_text));
            }
        }
        return convertView;
    }

    /**
     * One holder class serves all three layouts. Only the fields for the inflated layout are set,
     * and getView checks images or emptyImage for null to tell the layouts apart.
     */
    class LookViewHolder {
        LinearLayout headerLayout;
        ImageView image1,image2,image3;
        List<ImageView> images;
        ImageView emptyImage;
        TextView emptyText;
    }

    /**
     * Callers subclass this to receive header taps with the clicked view and look taps with the
     * look's lookId.
     */
    public static abstract class LookClickListener{
        public abstract void onHeaderClick(View view);
        public abstract void onLookClick(String detailId);
    }
}
