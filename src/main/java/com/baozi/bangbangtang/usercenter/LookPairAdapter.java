/*
 * Shows looks two per row: buildRows turns the flat look list into pairs, and getView fills the
 * left and right halves of one row layout from a pair, hiding a half whose look is null. Images
 * load through the shared ImageLoader with the options from BBTUtil, and a tap on either half
 * reports that look's lookId to the LookClickListener.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName LookPairAdapter
 */
public class LookPairAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Look list
     */
    private List<Look> looks;
    /**
     * Pair list
     */
    private List<Pair<Look, Look>> rows;

    private DisplayImageOptions imageOptions;
    private LookClickListener listener;

    public LookPairAdapter(Context context, List<Look> looks,
            LookClickListener listener) {
        this.context = context;
        this.looks = looks;
        inflater = LayoutInflater.from(context);
        imageOptions = BBTUtil.getMemoryAndDiskOptions();
        this.listener = listener;
        // Rows are built once here; a later list has to go through buildRows again to be shown.
        buildRows(looks);
    }

    /**
     * 构建Pair列表.
     * @param looks
     */
    public void buildRows(List<Look> looks) {
        // A null list returns early and leaves rows as they were; before any rows exist, getCount
        // then gives 0. The method does not notify the list view.
        if (looks == null) {
            return;
        }
        rows = new ArrayList<Pair<Look, Look>>();
        Look look = null;
        int i = 0;
        int size = looks.size();
        for (Look curLook : looks) {
            // Even indexes wait for their partner in look; odd indexes close a pair with it. Trace
            // for A, B, C: i=0 keeps A; i=1 adds (A, B) and clears curLook so look becomes null;
            // i=2 is the last index, so it adds (C, null). Two rows result; an empty list gives
            // none.
            switch (i % 2) {
            case 0:
                if (i == size - 1)
                    rows.add(new Pair<Look, Look>(curLook, null));
                break;
            case 1:
                rows.add(new Pair<Look, Look>(look, curLook));
                // Clearing curLook keeps the finished pair's right look from being carried into
                // the next pair as its left.
                curLook = null;
                break;
            default:
                break;
            }
            i++;
            look = curLook;
        }

    }

    @Override
    public int getCount() {
        // Counts pairs, not looks: five looks give three rows.
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; getView reads rows directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LookViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listviewitem_look_detail_about,
                    null);
            holder = new LookViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.bbt_item_about_look_detail_layout);
            holder.otherLayout = (LinearLayout) convertView
                    .findViewById(R.id.bbt_item_about_look_detail_other_layout);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.bbt_item_about_look_detail_image);
            holder.otherImage = (ImageView) convertView
                    .findViewById(R.id.bbt_item_about_look_detail_other_image);
            holder.userInfo = (BBTUserInfoView) convertView
                    .findViewById(R.id.bbt_item_about_look_detail_user);
            holder.otherUserInfo = (BBTUserInfoView) convertView
                    .findViewById(R.id.bbt_item_about_look_detail_other_user);
            convertView.setTag(holder);
        } else {
            holder = (LookViewHolder) convertView.getTag();
        }
        if (rows != null && rows.get(position) != null) {
            final Pair<Look, Look> pair = rows.get(position);
            if (pair.first != null) {
                holder.layout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        pair.first.picUrl, holder.image,
                        imageOptions);
                holder.userInfo.setData(pair.first.sender);
                // The listener is rebuilt on every bind so a recycled row reports the look it now
                // shows; pair is final so the click can read it.
                holder.layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onLookClicked(pair.first.lookId);
                    }
                });
            } else {
                // INVISIBLE keeps the empty half taking up its space in the row.
                holder.layout.setVisibility(View.INVISIBLE);
            }
            if (pair.second != null) {
                holder.otherLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        pair.second.picUrl, holder.otherImage,
                        imageOptions);
                holder.otherUserInfo.setData(pair.second.sender);
                holder.otherLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onLookClicked(pair.second.lookId);
                    }
                });
            } else {
                holder.otherLayout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    abstract public static class LookClickListener {
        public abstract void onLookClicked(String lookId);
    }

    /**
     * Caches both halves' views of one row so a recycled row skips findViewById.
     */
    class LookViewHolder {
        LinearLayout layout;
        ImageView image;
        BBTUserInfoView userInfo;
        LinearLayout otherLayout;
        ImageView otherImage;
        BBTUserInfoView otherUserInfo;
    }
}
