/*
 * Lists user relations from a FollowListData, showing each user's avatar, nick, age, a
 * verification icon and a follow button whose state comes from the relation. Views are inflated
 * once and their children cached in a FollowHolder tag. Each bind rewrites or clears every field,
 * so recycled rows show only the current user. setFollowList swaps in new data, and a tap on a
 * row's follow button passes that row's UserRelation to the FollowClickListener.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTFollowBtn;
import com.baozi.bangbangtang.model.basic.FollowListData;
import com.baozi.bangbangtang.model.basic.UserRelation;
import com.baozi.bangbangtang.util.BBTUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FollowListAdapter extends BaseAdapter{

    private FollowListData followList;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    FollowClickListener listener;


    public FollowListAdapter(Context context, FollowListData followData, FollowClickListener listener) {
        followList = followData;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        displayOptions = BBTUtil.getMemoryAndDiskOptions();
    }

    /**
     * Only replaces the reference; the adapter does not notify itself, so the caller must refresh
     * the list afterwards.
     */
    public void setFollowList(FollowListData followList) {
        this.followList = followList;
    }
    public static abstract class FollowClickListener{
        public abstract void onFollowClick(UserRelation user);
    }

    @Override
    public int getCount() {
        // Counts followList.userList directly, so a non-null followList is expected to carry a
        // non-null userList.
        return followList != null ? followList.userList.size() : 0;
    }

    public UserRelation getUserRelation(int index) {
        // Reads the list without a bounds or null check, so callers stay within getCount.
        return followList.userList.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getUserRelation(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowHolder holder;
        // Null when either the data or its user list is missing; otherwise the relation at this
        // position.
        UserRelation currUser = (followList != null && followList.userList != null) ? followList.userList.get(position) : null;
        if(currUser == null){
            convertView = null;
        }else{
            if (convertView == null) {

                holder = new FollowHolder();
                convertView = inflater.inflate(R.layout.listviewitem_fans, null);
                holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.bbt_fans_item_touxiang);
                holder.nameView = (TextView) convertView.findViewById(R.id.bbt_fans_item_name);
                holder.ageView = (TextView) convertView.findViewById(R.id.bbt_fans_item_age);
                holder.followBtn = (BBTFollowBtn) convertView.findViewById(R.id.bbt_fans_item_btn);
                holder.verifyIcon = (ImageView) convertView.findViewById(R.id.bbt_fans_item_tangzhu);
                convertView.setTag(holder);
            } else {
                holder = (FollowHolder)convertView.getTag();
            }

            if (followList != null) {
                if(currUser.user != null) {
                    ImageLoader.getInstance().displayImage(currUser.user.faceUrl, holder.avatarView, displayOptions);
                    holder.nameView.setText(currUser.user.nick);
                    holder.ageView.setText(currUser.user.age);
                    // The icon shows only when verify equals "B"; null or any other value hides
                    // it.
                    if(currUser.user.verify != null && currUser.user.verify.equals("B")) {
                        holder.verifyIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.verifyIcon.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // A relation without a user clears the avatar, texts and icon, so nothing from
                    // a recycled row remains.
                    holder.avatarView.setImageBitmap(null);
                    holder.nameView.setText(null);
                    holder.ageView.setText(null);
                    holder.verifyIcon.setVisibility(View.INVISIBLE);
                }
                // Runs for every relation, including one without a user.
                holder.followBtn.setFollowBtn(currUser.relation);
                // Copied into a final local so the listener captures this row's relation; the
                // listener is replaced on each bind, so a recycled button reports its current row.
                final UserRelation clicked = currUser;
                holder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollowClick(clicked);
                    }
                });
            }
        }
        return convertView;

    }

    public final class FollowHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView ageView;
        public BBTFollowBtn followBtn;
        public ImageView verifyIcon;
    }
}
