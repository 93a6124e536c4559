/*
 * Shows item boxes two per row: buildPairs groups the boxes into pairs, and getView fills each
 * half with the box name, a 3x3 grid of item pictures from ItemBoxGridAdapter2 and a tap area. A
 * tap reports the box id to the ItemBoxClickListener set with setListener, which is read at tap
 * time, so it can be set after the rows are bound. A half whose box is null stays invisible.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ItemBoxDetail;

import java.util.ArrayList;
import java.util.List;

public class ItemBoxPairAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<Pair<ItemBoxDetail, ItemBoxDetail>> pairs;
    private ItemBoxClickListener listener;

    public ItemBoxPairAdapter(Context context, List<ItemBoxDetail> boxes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null box list leaves pairs null, and getCount then reports no rows.
        buildPairs(boxes);
    }

    // Groups the boxes two by two; an odd last box is paired with null
    public void buildPairs(List<ItemBoxDetail> boxes) {
        if (boxes == null) return;
        pairs = new ArrayList<>();
        int index = 0;
        ItemBoxDetail itemBox1 = null;
        // The last valid index tells an odd box that it is the final one; an empty list gives -1,
        // the loop does not run, and pairs stays empty.
        int size = boxes.size() - 1;
        for (ItemBoxDetail itemBox : boxes) {
            // Even indices hold a box to wait for its partner; with 5 boxes, indices 1 and 3 close
            // the pairs (0,1) and (2,3), and index 4 equals the last index, so it becomes (4,
            // null), giving three rows.
            if (index % 2 == 0) {
                itemBox1 = itemBox;
                if (index == size) {
                    Pair pair = new Pair(itemBox1, null);
                    pairs.add(pair);
                }
            } else if (index %2 == 1){
                Pair pair = new Pair(itemBox1, itemBox);
                pairs.add(pair);
            }
            index++;
        }
    }

    @Override
    public int getCount() {
        return (pairs != null && pairs.size() > 0) ? pairs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions come from the ListView and are below getCount, so get stays within the list
        // whenever rows exist.
        return (pairs != null && pairs.size() > 0) ? pairs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemBoxPairViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.itemview_unrelease_view, null);
            holder = new ItemBoxPairViewHolder();
            holder.layout1 = (LinearLayout)view.findViewById(R.id.bbt_unrelease_itembox_layout1);
            holder.layout2 = (LinearLayout)view.findViewById(R.id.bbt_unrelease_itembox_layout2);
            holder.name1 = (TextView)view.findViewById(R.id.bbt_unrelease_itembox_name1);
            holder.name2 = (TextView)view.findViewById(R.id.bbt_unrelease_itembox_name2);
            holder.grid1 = (GridView)view.findViewById(R.id.bbt_unrelease_itembox_grid1);
            holder.grid2 = (GridView)view.findViewById(R.id.bbt_unrelease_itembox_grid2);
            holder.clickLayout1 = (RelativeLayout)view.findViewById(R.id.bbt_unrelease_itembox_click_layout1);
            holder.clickLayout2 = (RelativeLayout)view.findViewById(R.id.bbt_unrelease_itembox_click_layout2);
            view.setTag(holder);
        } else {
            holder = (ItemBoxPairViewHolder)view.getTag();
        }
        // Both halves are hidden first so a recycled row does not keep the previous pair's second
        // box; INVISIBLE, unlike GONE, still takes layout space, so a lone first box keeps its
        // place.
        holder.layout1.setVisibility(View.INVISIBLE);
        holder.layout2.setVisibility(View.INVISIBLE);
        final Pair pair = (Pair)getItem(position);
        if (pair.first != null) {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.name1.setText(((ItemBoxDetail)pair.first).boxName);
            // Each bind makes a new grid adapter for the box's item list instead of reusing the
            // one from the row's earlier use.
            ItemBoxGridAdapter2 adapter = new ItemBoxGridAdapter2(context, ((ItemBoxDetail)pair.first).itemList);
            holder.grid1.setAdapter(adapter);
            // The click callback captures this bind's pair, so a recycled row reports the box it
            // currently shows.
            holder.clickLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBoxClick(((ItemBoxDetail)pair.first).boxId);
                    }
                }
            });
        } if (pair.second != null) {
            holder.layout2.setVisibility(View.VISIBLE);
            holder.name2.setText(((ItemBoxDetail)pair.second).boxName);
            ItemBoxGridAdapter2 adapter = new ItemBoxGridAdapter2(context, ((ItemBoxDetail)pair.second).itemList);
            holder.grid2.setAdapter(adapter);
            holder.clickLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBoxClick(((ItemBoxDetail)pair.second).boxId);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Stored for later; the click callbacks read this field when a tap happens.
     */
    public void setListener(ItemBoxClickListener listener) {
        this.listener = listener;
    }

    class ItemBoxPairViewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        TextView name1;
        TextView name2;
        GridView grid1;
        GridView grid2;
        RelativeLayout clickLayout1;
        RelativeLayout clickLayout2;
    };

    /**
     * An abstract class with one callback; subclasses receive the boxId of the tapped half.
     */
    public static abstract class ItemBoxClickListener {
        public abstract void onBoxClick(String boxId);
    }
}
