package com.baozi.bangbangtang.thirdparty.ClipViewPager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that hands the views of destroyed pages back to getView for reuse, like a list
 * adapter's convertView. Subclasses give getCount and getView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> recycledViews = new ArrayList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so new data shows at once.
        return POSITION_NONE;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
