/*
 * Turns a list of MsgItem follow messages into rows that show the follower's avatar, nickname, a
 * verified dot and the message time as relative text. Only items with a follow entry are bound:
 * the avatar, name and dot come from its user, and the time from the item's msgTime. setItems
 * swaps the list without calling notifyDataSetChanged, so the caller has to call it to redraw the
 * rows.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.RelativeTimeFormatter;
import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FollowMessageAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private List<MsgItem> items;
	
	public FollowMessageAdapter(Context context, List<MsgItem> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	public void setItems(List<MsgItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls getItem or getView on it.
		if ( items != null ) {
			return items.size(); 
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// No range or null check; this relies on getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowMessageViewHolder holder;
		// Rows are inflated only when the list has no view to reuse, and their child views are
		// cached in the holder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_follow, null);
			holder = new FollowMessageViewHolder();
			//头像
			holder.avatar = (ImageView) convertView.findViewById(R.id.bbt_message_follow_user_image);
			//名字
			holder.nameView = (TextView) convertView.findViewById(R.id.bbt_message_follow_user_name);
			//时间
			holder.timeView = (TextView) convertView.findViewById(R.id.bbt_message_follow_time);
			//个人认证圆点
			holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.bbt_view_message_follow_tangzhu);
			convertView.setTag(holder);
		}
		else {
			holder = (FollowMessageViewHolder) convertView.getTag();
		}
		MsgItem item = items.get(position);
		if (item != null) {
			// An item with no follow entry, or one whose user is null, leaves those views showing
			// what the reused row was last bound with.
			if (item.follow != null) {
				User user = item.follow.user;
				if (user != null) {
					//头像
					ImageLoader.getInstance().displayImage(user.faceUrl, 
							holder.avatar, BBTUtil.getMemoryAndDiskOptions());
					//nick
					holder.nameView.setText(user.nick);
					//verify
					if (user.verify.contains("B")) { //v标
						holder.verifiedIcon.setVisibility(View.VISIBLE);
					}
					else { //普通用
						holder.verifiedIcon.setVisibility(View.INVISIBLE);
					}
				}
				//时间
				holder.timeView.setText(RelativeTimeFormatter.format(item.msgTime));
			}
		}
		return convertView;
	}
	
	class FollowMessageViewHolder {
		ImageView avatar; //头像
		TextView nameView; //名字
		TextView timeView; //时间
		ImageView verifiedIcon; //个人认证圆点
	}

}
