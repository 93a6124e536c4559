/*
 * Shows items four per row like a grid and adds a per-cell check mark used for multi-selection.
 * setItems regroups the flat list into rows and sets whether check marks are shown. getView binds
 * each cell and keeps the selected item ids in selectedIds when check marks are tapped. Taps on a
 * cell's image area and changes to the selection count are reported through SelectionListener.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemAdapter extends BaseAdapter {

    private List<List<Item>> rows;

    private Context context;

    private LayoutInflater inflater;

    private List<Item> currentRow;

    private SelectionListener selectionListener;

    /**
     * Still false when the constructor calls setItems, so check marks start hidden until setItems
     * is called with true.
     */
    private boolean showCheckBoxes;

    /**
     * Ids of the checked items, in tap order; the checkbox click handler only adds an id that is
     * not already there, so ids do not repeat.
     */
    private List<String> selectedIds;
    public SelectableItemAdapter(Context context, List<Item> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedIds = new ArrayList<String>();
        // selectedIds must exist before any view is bound, because getView reads it for every
        // cell.
        setItems(items, showCheckBoxes);
    }

    // Groups the items into rows of four.
    public void setItems(List<Item> datas, boolean showCheckBox) {
        this.showCheckBoxes = showCheckBox;
        // A null list still updates showCheckBoxes but keeps the old rows; an empty list gives
        // size -1 and leaves rows empty.
        if (datas != null) {

            rows = new ArrayList<List<Item>>();
            int index = 0;
            // Index of the last item, used to flush a partial final row. With five items size is
            // 4: indexes 0 to 3 form row one, added at index 3; index 4 opens row two and equals
            // size, so the one-item row is added.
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

    /**
     * Returns the live list, so a caller sees later taps and its own changes affect the adapter.
     */
    public List<String> getSelectedIds() {
        return this.selectedIds;
    }
    /**
     * Replaces the list rather than emptying it, so a list obtained earlier from getSelectedIds
     * keeps its old ids. Check marks already on screen change only when their row is bound again.
     */
    public void clearSelection() {
        this.selectedIds = new ArrayList<String>();
    }
    public int getCount() {
        return (rows != null && rows.size() > 0) ? rows.size() : 0;
    }

    public Object getItem(int position) {
        return ((rows != null && rows.size() > 0) ? rows.get(position) : null);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_commodit_create, null);

            holder = new SelectableItemAdapter.SelectableViewHolder();

            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_layout1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_layout2);
            holder.layout3 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_layout3);
            holder.layout4 = (LinearLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_layout4);

            holder.layoutList = new ArrayList<LinearLayout>();
            holder.layoutList.add(holder.layout1);
            holder.layoutList.add(holder.layout2);
            holder.layoutList.add(holder.layout3);
            holder.layoutList.add(holder.layout4);

            holder.imageLayout1 = (RelativeLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_image_layout1);
            holder.imageLayout2 = (RelativeLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_image_layout2);
            holder.imageLayout3 = (RelativeLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_image_layout3);
            holder.imageLayout4 = (RelativeLayout) convertView.findViewById(R.id.bbt_new_commodit_create_item_image_layout4);
            holder.imageLayoutList = new ArrayList<RelativeLayout>();
            holder.imageLayoutList.add(holder.imageLayout1);
            holder.imageLayoutList.add(holder.imageLayout2);
            holder.imageLayoutList.add(holder.imageLayout3);
            holder.imageLayoutList.add(holder.imageLayout4);

            holder.image1 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_image3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_image4);
            holder.imageList = new ArrayList<ImageView>();
            holder.imageList.add(holder.image1);
            holder.imageList.add(holder.image2);
            holder.imageList.add(holder.image3);
            holder.imageList.add(holder.image4);

            holder.name1 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_create_item_name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_create_item_name2);
            holder.name3 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_create_item_name3);
            holder.name4 = (TextView) convertView.findViewById(R.id.bbt_new_commodit_create_item_name4);
            holder.nameList = new ArrayList<TextView>();
            holder.nameList.add(holder.name1);
            holder.nameList.add(holder.name2);
            holder.nameList.add(holder.name3);
            holder.nameList.add(holder.name4);

            holder.check1 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_check1);
            holder.check2 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_check2);
            holder.check3 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_check3);
            holder.check4 = (ImageView) convertView.findViewById(R.id.bbt_new_commodit_create_item_check4);
            holder.checkList = new ArrayList<ImageView>();
            holder.checkList.add(holder.check1);
            holder.checkList.add(holder.check2);
            holder.checkList.add(holder.check3);
            holder.checkList.add(holder.check4);

            convertView.setTag(holder);
        } else {
            holder = (SelectableItemAdapter.SelectableViewHolder) convertView.getTag();
        }
        // Hide all cells first, because a recycled row view may still show cells from a longer
        // row; INVISIBLE keeps the space of the empty cells.
        for (LinearLayout layout : holder.layoutList) {
            layout.setVisibility(View.INVISIBLE);
        }
        List<Item> row = (List<Item>) getItem(position);
        if (row != null && row.size() > 0) {
            for (int i = 0; i < row.size(); i++) {
                final Item item = row.get(i);
                if (item != null) {
                    ImageHelper.displayImage(item.picUrl, holder.imageList.get(i));
                    // Clearing the text when there is no brand stops a recycled view from keeping
                    // the previous item's name.
                    if (item.brand != null) {
                        holder.nameList.get(i).setText(item.brand.name);
                    } else {
                        holder.nameList.get(i).setText(null);
                    }
                    final LinearLayout layout = holder.layoutList.get(i);
                    layout.setVisibility(View.VISIBLE);
                    RelativeLayout imageLayout = holder.imageLayoutList.get(i);
                    // Only the image area reports item taps; the check mark has its own listener
                    // below, so toggling selection does not also open the item.
                    imageLayout.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            if (selectionListener != null) {
                                selectionListener.onItemClick(item);
                            }
                        }
                    });
                    final ImageView checkBox = holder.checkList.get(i);
                    // The selected state is set even while the check mark is GONE, so it is
                    // correct as soon as check marks are shown.
                    if (showCheckBoxes) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                    // Selection comes from selectedIds, not from the recycled view, so a check
                    // mark follows its item when rows are recycled.
                    checkBox.setSelected(selectedIds.contains(item.itemId));
                    checkBox.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            // The list is updated from the state before the toggle, then the state
                            // is flipped. With two items checked, tapping an unchecked third adds
                            // its id, checks it and reports 3.
                            if (checkBox.isSelected()) {
                                selectedIds.remove(item.itemId);
                            } else {
                                selectedIds.add(item.itemId);
                            }
                            checkBox.setSelected(!checkBox.isSelected());
                            if (selectionListener != null) {
                                // The count is reported after every toggle, including when it
                                // drops to zero.
                                selectionListener.onSelectionChanged(selectedIds.size());
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * onSelectionChanged gets the number of checked ids after each toggle; onItemClick gets the
     * Item whose image area was tapped.
     */
    public abstract static class SelectionListener {
        public abstract void onSelectionChanged(int count);
        public abstract void onItemClick(Item item);
    }

    /**
     * Keeps the row's looked-up views so findViewById runs once per inflated row view; the lists
     * give index access to the same views as the numbered fields.
     */
    class SelectableViewHolder {
        List<LinearLayout> layoutList;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        LinearLayout layout4;

        List<RelativeLayout> imageLayoutList;
        RelativeLayout imageLayout1;
        RelativeLayout imageLayout2;
        RelativeLayout imageLayout3;
        RelativeLayout imageLayout4;

        List<ImageView> imageList;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        List<ImageView> checkList;
        ImageView check1;
        ImageView check2;
        ImageView check3;
        ImageView check4;

        List<TextView> nameList;
        TextView name1;
        TextView name2;
        TextView name3;
        TextView name4;
    }
}
