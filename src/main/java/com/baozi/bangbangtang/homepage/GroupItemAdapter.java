/*
 * Feeds a list of group items into a list view as an endlessly repeating sequence of GroupItemView
 * rows. setItems swaps in the data, and getCount reports an effectively unbounded count so
 * scrolling never reaches an end. getItem wraps each position back into the list with a remainder.
 * Each row is a LinearLayout holding one GroupItemView, reused through a holder stored as the
 * row's tag. A tap on a row goes to the registered GroupItemClickListener with that row's item.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;

import java.util.ArrayList;
import java.util.List;

public class GroupItemAdapter extends BaseAdapter {

    private List<GroupItemDetail> items;
    private GroupItemClickListener listener;
    private Context context;

    public GroupItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Stores the reference as given and does not notify the list, so callers must call
     * notifyDataSetChanged afterwards for the change to show.
     */
    public void setItems(List<GroupItemDetail> items) {
        this.items = items;
    }

    /**
     * Integer.MAX_VALUE rows make the list look endless. A null or empty list reports zero rows,
     * so getItem is never asked for a remainder by zero.
     */
    @Override
    public int getCount() {
        //循环显示
        return items != null && items.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int position) {
        // With 3 items, position 7 maps to 7 % 3 = 1, the second item, so rows repeat every 3
        // positions.
        return items != null ? items.get(position % items.size()) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw position, not the wrapped index, so repeats of the same item get
        // different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GroupItemDetail item = (GroupItemDetail) getItem(position);
        GroupItemViewHolder holder;
        if (convertView == null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView = new LinearLayout(context);
            convertView.setLayoutParams(params);
            holder = new GroupItemViewHolder();
            holder.view = new GroupItemView(context);
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.view.setLayoutParams(viewParams);
            ((LinearLayout) convertView).addView(holder.view);
            convertView.setTag(holder);
        } else {
            holder = (GroupItemViewHolder) convertView.getTag();
        }
        holder.view.setData(item);
        // A new click listener is set on every bind because a recycled view may have shown a
        // different item; the listener captures the item bound now. The field listener is read at
        // click time, so setListener also takes effect for rows that already exist.
        holder.view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    private class GroupItemViewHolder {
        public GroupItemView view;
    }

    public void setListener(GroupItemClickListener listener) {
        this.listener = listener;
    }

    public interface GroupItemClickListener {
        void onItemClick(GroupItemDetail item);
    }
}
