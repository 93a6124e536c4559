/*
 * Binds a list of items to a list view four per row: setItems regroups the flat input into rows of
 * up to four, getCount and getItem work on those rows, and getView fills one inflated row layout
 * whose four cells show an item's picture and brand name. The row view's tag holds a holder with
 * the looked-up cell views, so recycled row views skip the lookups. A click on a filled cell is
 * reported as that cell's Item through the listener set with setItemClickListener.
 */
package com.baozi.bangbangtang.post;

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
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemGridAdapter extends BaseAdapter {

    /**
     * Each inner list holds one to four items in input order; getCount, getItem and getView read
     * only this grouped form, so one list position is one row of up to four cells.
     */
    private List<List<Item>> rows;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Row being filled by setItems; it is added to rows when its fourth item arrives or when the
     * last input item lands in it.
     */
    private List<Item> currentRow;

    /**
     * Read at click time, not bind time, so a listener set after rows are bound still gets clicks;
     * while it is null, clicks do nothing.
     */
    private ItemClickListener itemClickListener;

    public ItemGridAdapter(Context context, List<Item> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setItems(datas);
    }

    // Groups the items into rows of four.
    public void setItems(List<Item> datas) {
        // A null list leaves rows as it was, so earlier data stays (or nothing, if none was set);
        // an empty list gives size -1, the loop never runs and rows becomes empty. Only rows is
        // rebuilt here; no attached view is refreshed.
        if (datas != null) {

            rows = new ArrayList<List<Item>>();
            int index = 0;
            // Index of the last item, used to flush a partial final row. With six items size is 5:
            // indexes 0 to 3 fill row one, which is added at index 3; index 4 opens row two, and
            // index 5 equals size, so that two-item row is added as well.
            int size = datas.size() - 1;
            for (Item item : datas) {
                if (index % 4 == 0) {
                    currentRow = new ArrayList<Item>();
                    currentRow.add(item);
                    if (index == size) {
                        rows.add(currentRow);
                    }
                } else if (index % 4 == 1) {
                    currentRow.add(item);
                    if (index == size) {
                        rows.add(currentRow);
                    }
                } else if (index % 4 == 2) {
                    currentRow.add(item);
                    if (index == size) {
                        rows.add(currentRow);
                    }
                } else if (index % 4 == 3) {
                    currentRow.add(item);
                    rows.add(currentRow);
                }
                index++;
            }
        }
    }

    public int getCount() {
        return (rows != null && rows.size() > 0) ? rows.size() : 0;
    }

    public Object getItem(int position) {
        // Returns a whole row as a List<Item>, not a single Item; getView casts it back.
        return ((rows != null && rows.size() > 0) ? rows.get(position) : null);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Only a new row view needs its cell views looked up; a recycled one already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_select_commodit, null);

            holder = new ItemViewHolder();

            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_item_layout1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_item_layout2);
            holder.layout3 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_item_layout3);
            holder.layout4 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_item_layout4);

            holder.layoutList = new ArrayList<LinearLayout>();
            holder.layoutList.add(holder.layout1);
            holder.layoutList.add(holder.layout2);
            holder.layoutList.add(holder.layout3);
            holder.layoutList.add(holder.layout4);

            holder.image1 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_item_image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_item_image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_item_image3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_item_image4);
            holder.imageList = new ArrayList<ImageView>();
            holder.imageList.add(holder.image1);
            holder.imageList.add(holder.image2);
            holder.imageList.add(holder.image3);
            holder.imageList.add(holder.image4);

            holder.name1 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_item_name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_item_name2);
            holder.name3 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_item_name3);
            holder.name4 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_item_name4);
            holder.nameList = new ArrayList<TextView>();
            holder.nameList.add(holder.name1);
            holder.nameList.add(holder.name2);
            holder.nameList.add(holder.name3);
            holder.nameList.add(holder.name4);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Hide all four cells first, because a recycled row view may still show cells from a
        // longer row. INVISIBLE rather than GONE lets the empty cells of a short last row keep
        // their space.
        for (LinearLayout layout : holder.layoutList) {
            layout.setVisibility(View.INVISIBLE);
        }
        List<Item> row = (List<Item>) getItem(position);
        if (row != null && row.size() > 0) {
            // Cell i of the row maps to the i-th view in each holder list; rows hold at most four
            // items, matching the four views.
            for (int i = 0; i < row.size(); i++) {
                final Item item = row.get(i);
                if (item != null) {
                    ImageHelper.displayImage(item.picUrl, holder.imageList.get(i));
                    holder.nameList.get(i).setText(item.brand.name);
                    final LinearLayout layout = holder.layoutList.get(i);
                    layout.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, so the captured item is the one this
                    // recycled view now shows.
                    layout.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item);
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback for a tap on a filled cell; it receives the Item shown in that cell.
     */
    public abstract static class ItemClickListener {
        public abstract void onItemClick(Item item);
    }

    /**
     * Keeps the row's looked-up views so findViewById runs once per inflated row view; the lists
     * give index access to the same views as the numbered fields.
     */
    class ItemViewHolder {
        List<LinearLayout> layoutList;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        LinearLayout layout4;

        List<ImageView> imageList;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        List<TextView> nameList;
        TextView name1;
        TextView name2;
        TextView name3;
        TextView name4;
    }

}
