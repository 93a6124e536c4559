/*
 * Arranges items into rows of up to three and shows each row with a picture and brand name per
 * column. setItems does the grouping, and getView binds one row: it hides the columns of a
 * recycled view and then shows one column per item in the row. Tapping a column passes that item's
 * id to the ItemClickListener, which is read at click time so it may be set after binding.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Each inner list holds one to three items; only the last row can hold fewer than three.
     */
    private List<List<Item>> rows;
    private ItemClickListener listener;

    public RecommendItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Grouping happens here at construction; a null list leaves rows null, which gives zero
        // rows.
        setItems(items);
    }

    // Groups the items into rows of up to three
    public void setItems(List<Item> items) {
        // A null list keeps the previous rows, and an empty list gives an empty row list. Nothing
        // is redrawn here. Seven items become [0, 1, 2], [3, 4, 5] and [6].
        if (null != items) {
            this.rows = new ArrayList<List<Item>>();
            int lastIndex = items.size()-1;
            int index = 0;
            List<Item> row = null;
            for (Item item : items) {
                // Column 0 starts a new row. The row is stored when column 2 fills it, or earlier
                // when the last item is reached.
                int col = index%3;
                if (col == 0) {
                    row = new ArrayList<Item>();
                    row.add(item);
                    // A last item alone in its row has to be stored here, because no column-2 step
                    // follows it.
                    if (index == lastIndex) {
                        rows.add(row);
                    }
                } else if (col == 1) {
                    row.add(item);
                    if (index == lastIndex) {
                        rows.add(row);
                    }
                } else if(col == 2) {
                    row.add(item);
                    rows.add(row);
                }
                index ++;
            }
        }
    }


    @Override
    public int getCount() {
        return (null != rows && rows.size() > 0 ? rows.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when rows is null; position must be below getCount.
        return null != rows ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_recommend_item_view, null);
            holder = new RecommendViewHolder();
            holder.layout1 = (LinearLayout)convertView.findViewById(R.id.bbt_guide_item_view_layout1);
            holder.layout2 = (LinearLayout)convertView.findViewById(R.id.bbt_guide_item_view_layout2);
            holder.layout3 = (LinearLayout)convertView.findViewById(R.id.bbt_guide_item_view_layout3);

            holder.image1 = (ImageView)convertView.findViewById(R.id.bbt_guide_item_imageview1);
            holder.image2 = (ImageView)convertView.findViewById(R.id.bbt_guide_item_imageview2);
            holder.image3 = (ImageView)convertView.findViewById(R.id.bbt_guide_item_imageview3);

            holder.text1 = (TextView)convertView.findViewById(R.id.bbt_guide_item_textview1);
            holder.text2 = (TextView)convertView.findViewById(R.id.bbt_guide_item_textview2);
            holder.text3 = (TextView)convertView.findViewById(R.id.bbt_guide_item_textview3);

            holder.layouts = new ArrayList<LinearLayout>();
            holder.layouts.add(holder.layout1);
            holder.layouts.add(holder.layout2);
            holder.layouts.add(holder.layout3);

            holder.images = new ArrayList<ImageView>();
            holder.images.add(holder.image1);
            holder.images.add(holder.image2);
            holder.images.add(holder.image3);

            holder.texts = new ArrayList<TextView>();
            holder.texts.add(holder.text1);
            holder.texts.add(holder.text2);
            holder.texts.add(holder.text3);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
            // INVISIBLE, unlike GONE, keeps the space of the empty columns, so a short last row
            // keeps its items in their usual column positions.
            for (LinearLayout layout : holder.layouts) {
                layout.setVisibility(View.INVISIBLE);
            }
        }
        List<Item> row = (List<Item>)getItem(position);
        if (null != row && row.size() > 0) {
            // Column index equals slot index, so a row of two fills slots 0 and 1.
            for (int index=0;index<row.size();index++) {
                final Item item = row.get(index);
                LinearLayout layout = holder.layouts.get(index);
                ImageView image = holder.images.get(index);
                TextView text = holder.texts.get(index);
                layout.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(item.picUrl,image);
                // item.brand must be non-null; its name is the label under the picture.
                text.setText(item.brand.name);
                // A new click listener per bind captures this item and replaces any listener left
                // from the row the view showed before.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) listener.onItemClick(item.itemId);
                    }
                });
            }
        }

        return convertView;
    }

    class RecommendViewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView text1;
        TextView text2;
        TextView text3;
        List<LinearLayout> layouts;
        List<ImageView> images;
        List<TextView> texts;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static abstract class ItemClickListener {
        public abstract void onItemClick(String itemId);
    }
}
