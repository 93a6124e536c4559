/*
 * Shows a string array as plain TextView rows built in code. A recycled row is reused, and only
 * its text is reset.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One text row per string of the array (the province, city and district lists).
 */
public class StringArrayAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    public StringArrayAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list. getItem and getView index the array directly.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is always a TextView made by this method, so the cast holds for recycled
        // rows.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 15 dp of padding on each side, which is 30 px at density 2.0. Text size 16 is in sp,
            // TextView's default unit.
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(items[position]);
        return textView;
    }
}
