/*
 * Backs a list with LookDetail objects, building a BBTUserCenterLookItemView per row and reusing
 * convertView when one is given. Each row is bound with its look, the previous look (null for the
 * first row) and a fitPoints map shared by every row of this adapter. Item clicks from a row go to
 * the listener given in the constructor, and tag clicks are ignored. setData only swaps the list,
 * so callers call notifyDataSetChanged for it to show.
 */
package com.baozi.bangbangtang.usercenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.TextStruct;

import java.util.HashMap;
import java.util.List;

/**
 * A user's looks, one BBTUserCenterLookItemView each. A tap on a look's picture or tags goes to
 * the listener.
 */
public class BBTLookListAdapter extends BaseAdapter {
    private List<LookDetail> looks;
    private OnLookItemClickListener listener;
    /**
     * One map for all rows, passed to every bindData call, so its entries last across rows and
     * rebinding.
     */
    private HashMap<MsgPoint, FitPoint> fitPoints = new HashMap<MsgPoint, FitPoint>();

    public BBTLookListAdapter(List<LookDetail> looks, OnLookItemClickListener listener) {
        this.looks = looks;
        this.listener = listener;
    }

    public void setData(List<LookDetail> looks) {
        this.looks = looks;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return looks == null ? 0 : looks.size();
    }

    @Override
    public Object getItem(int position) {
        return looks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views all being rows this adapter built.
        BBTUserCenterLookItemView view = (BBTUserCenterLookItemView) convertView;
        if (view == null) {
            view = new BBTUserCenterLookItemView(AppContext.getInstance());
            // Set once when a row is built; a recycled row keeps the same listener.
            view.setOtherLookListener(new BBTUserCenterLookItemView.OnLookItemListener() {
                @Override
                public void onTagClick(TextStruct info) {
                }

                @Override
                public void onItemClick(BBTUserCenterLookItemView item) {
                    if (listener != null) {
                        listener.onLookItemClicked(item);
                    }
                }
            });
        }
        // The first row has no previous look, so null is passed.
        view.bindData(looks.get(position), position > 0 ? looks.get(position - 1) : null, fitPoints);
        return view;
    }

    /**
     * Where a look's point is placed once fitted to the shown picture.
     */
    public static class FitPoint {
    }
}
