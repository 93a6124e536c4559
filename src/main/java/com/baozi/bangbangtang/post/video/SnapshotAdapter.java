/*
 * Feeds a RecyclerView with snapshot images. Entries are only appended through addSnapshot, which
 * notifies the single inserted position. Each bound cell loads the entry's path with Glide. Each
 * holder forces its image view to the width given to the constructor, so all cells share one
 * width.
 */
package com.baozi.bangbangtang.post.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.LogUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SnapshotAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BBTVideoEditInfoData> snapshots = new ArrayList<BBTVideoEditInfoData>();
    private int itemWidth;

    public SnapshotAdapter(Context context, int _itemWidth) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemWidth = _itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the view layout params from the
        // RecyclerView without adding it to the list early.
        View view = inflater.inflate(R.layout.listitemview_video_edit_spanshot, parent, false);
        RecyclerView.ViewHolder holder = new SnapshotViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SnapshotViewHolder viewHolder = (SnapshotViewHolder) holder;
        // Clearing the drawable first stops a recycled cell from briefly showing its previous
        // image while Glide loads the new one.
        viewHolder.snapshotView.setImageDrawable(null);
        LogUtil.logWithTag(snapshots.get(position).path, "onBindViewHolder");
        Glide.with(context).load(snapshots.get(position).path).into(viewHolder.snapshotView);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    public void addSnapshot(BBTVideoEditInfoData info)
    {
        snapshots.add(info);
        // The new entry is always the last one, so its index is size minus one; after a third
        // snapshot is added, position 2 is inserted.
        notifyItemInserted(snapshots.size() - 1);
    }

    private final class SnapshotViewHolder extends RecyclerView.ViewHolder {
        public ImageView snapshotView;

        SnapshotViewHolder(View itemView) {
            super(itemView);

            snapshotView = (ImageView)itemView.findViewById(R.id.bbt_video_edit_snapshot_list_imageview);
            // The cast needs the image view's parent in the item layout to be a LinearLayout; any
            // other parent would throw ClassCastException here.
            LinearLayout.LayoutParams her = (LinearLayout.LayoutParams)snapshotView.getLayoutParams();
            her.width = itemWidth;
            snapshotView.setLayoutParams(her);
        }
    }
}
