/*
 * Feeds a list with one fixed 'add new box' header row followed by one row per ItemBox, and
 * reports taps to an AddToAlbumListener. Positions are shifted by one: position 0 is the header
 * and position n maps to boxes.get(n-1), so getCount, getItem and getItemViewType must agree on
 * that offset. getView inflates one of two layouts by view type, caches its child views in a view
 * holder stored as the tag, and rebinds box data on every call, including on recycled rows. The
 * listener is read at click time, so it may be set after views are created.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ItemBox;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class AddToAlbumAdapter extends BaseAdapter {

    /**
     * Callbacks for the two tap targets: onAddClick fires from either header view, and onBoxClick
     * fires from a box row's name area.
     */
    interface AddToAlbumListener {
        public void onAddClick();
        public void onBoxClick(ItemBox box);
    }

    class AddToAlbumViewHolder {
        public ImageView addIcon;
        public BBTTextView addLabel;
        public ImageView coverImage;
        public LinearLayout nameLayout;
        public TextView titleView;
        public TextView countView;
    }

    /**
     * View type ids must stay within 0 to getViewTypeCount()-1, because the list uses them to
     * decide which recycled views can be reused.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_ITEM = 1;

    private Context context;
    private List<ItemBox> boxes;
    private AddToAlbumListener listener;

    public AddToAlbumAdapter(Context context, List<ItemBox> boxes) {
        this.context = context;
        this.boxes = boxes;
    }

    /**
     * Swaps the list without notifying, so the list only redraws once notifyDataSetChanged is
     * called.
     */
    public void setItems(List<ItemBox> items) {
        this.boxes = items;
    }

    // Two view types: the 'add new box' header and a box row
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // The first position is the header, all others are boxes
    @Override
    public int getItemViewType(int position) {
        // Any position of zero or below is treated as the header.
        if(position <= 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public Object getItem(int position) {
        // The header position yields null, so getView's cast gives a null box there, and that box
        // is only used for item rows. For example, position 3 returns boxes.get(2).
        Object output = null;
        if(position > 0) {
            output = boxes.get(position-1);
        }

        return output;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // One extra slot is counted for the header, so a null list still shows the header alone
        // and gives 1. Three boxes give 4.
        return (this.boxes == null) ? 1 : this.boxes.size()+1;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        final ItemBox box = (ItemBox)getItem(i);
        int viewType = getItemViewType(i);
        AddToAlbumViewHolder viewHolder = null;

        // A recycled view is only handed back for the same view type, so the holder taken from its
        // tag matches the layout.
        if(v == null) {
            viewHolder = new AddToAlbumViewHolder();

            if(viewType == TYPE_HEADER) {
                v = LayoutInflater.from(context).inflate(R.layout.listitemview_addtoalbum_top, null);

                // addIcon: image icon for 'add new box'
                viewHolder.addIcon = (ImageView)v.findViewById(R.id.bbt_listitem_addtoalbum_imageview_add);
                // Header click listeners are attached once at inflation, since they carry no
                // per-row data.
                viewHolder.addIcon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(AddToAlbumAdapter.this.listener != null) {
                            AddToAlbumAdapter.this.listener.onAddClick();
                        }
                    }
                });

                // addLabel: label for 'add new box'
                viewHolder.addLabel = (BBTTextView)v.findViewById(R.id.bbt_listitem_addtoalbum_textview_add);
                viewHolder.addLabel.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(AddToAlbumAdapter.this.listener != null) {
                            AddToAlbumAdapter.this.listener.onAddClick();
                        }
                    }
                });
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.listitemview_addtoalbum_normal, null);

                // coverImage: cover image for one box
                viewHolder.coverImage = (ImageView)v.findViewById(R.id.bbt_listitem_addtoalbum_imageview_new);

                // nameLayout: wrapper of '[box name]([box item num] items)'
                viewHolder.nameLayout = (LinearLayout)v.findViewById(R.id.bbt_listitem_addtoalbum_textview_layout_new);
                // titleView: box name
                viewHolder.titleView = (TextView)v.findViewById(R.id.bbt_listitem_addtoalbum_textview_title_new);
                // countView: box item num
                viewHolder.countView = (TextView)v.findViewById(R.id.bbt_listitem_addtoalbum_textview_nums_new);

            }
            v.setTag(viewHolder);
        } else {
            viewHolder = (AddToAlbumViewHolder)v.getTag();
        }

        // if not header, display box content
        if(viewType != TYPE_HEADER) {

            // nameLayout, incase of click listener
            if(viewHolder.nameLayout != null) {
                // A new listener is set on each bind so the captured box is the one at this
                // position, not the row's earlier occupant.
                viewHolder.nameLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(AddToAlbumAdapter.this.listener != null) {
                            AddToAlbumAdapter.this.listener.onBoxClick(box);
                        }
                    }
                });
            }

            // set image
            if(viewHolder.coverImage != null) {
                // Box rows rebind all fields here rather than in the inflation branch, because a
                // recycled row must show its current box.
                ImageHelper.displayImage(box.cover, viewHolder.coverImage);
            }

            // set title (boxName)
            if(viewHolder.titleView != null) {
                viewHolder.titleView.setText(box.boxName);
            }

            // set count(itemNum)
            if(viewHolder.countView != null) {
                // The count text is the number followed by a string resource suffix; for example,
                // itemNum 3 gives "3" plus that suffix.
                String countString = String.valueOf(box.itemNum) + context.getResources().getString(R.string.bbt_addtoalbum_nums_item_tail);
                viewHolder.countView.setText(countString);
            }
        }

        return v;
    }

    /**
     * May be null; every click handler checks for that, so taps are ignored until a listener is
     * set.
     */
    public void setListener(AddToAlbumListener listener) {
        this.listener = listener;
    }
}
