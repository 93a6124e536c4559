/*
 * Turns a brand list into one-line text rows for a list or drop-down, building each row in code
 * instead of from a layout.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.model.basic.Brand;

import java.util.List;

/**
 * Brand names for the brand field of a post: the search suggestions or the history. An item is
 * the brand's name.
 */
public class SuggestBrandAdapter extends BaseAdapter {
    private Context context;
    private List<Brand> brands;

    public SuggestBrandAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index it, so they only work
        // for positions below this count.
        return brands == null ? 0 : brands.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string, not the Brand, so whatever reads the chosen item gets text.
        return brands.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Converts 12 dp to pixels, so at density 2.0 each side gets 24 px. The 15 passed to
            // setTextSize is in sp, TextView's default unit.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(15);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Runs for reused rows as well, so a recycled view always shows its current brand.
        textView.setText(brands.get(position).name);
        return textView;
    }
}
