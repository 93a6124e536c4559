/*
 * Turns a list of FlagDetail records into rows, each drawn by one BBTMyFlagView that is given the
 * record. Each row passes the view's six action callbacks one to one to the adapter's
 * FlagActionListener: viewRelease goes to onFinishTimeSet, toggleState to onDetail, showMenu to
 * onDelete, setSchedule to onTargetTimeChanged, openSource to onTargetTimeSet and completeFlag to
 * onShare. The remove and update methods look a flag up by flagId, change the first match in place
 * and redraw the list.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.FlagDetail;

import java.util.List;

public class FlagAdapter extends BaseAdapter{
	
	private Context context;
	private List<FlagDetail> flags;
	private LayoutInflater inflater;
	private FlagActionListener listener;
	
	public FlagAdapter(Context context, List<FlagDetail> flags) {
		super();
		this.context = context;
		this.flags = flags;
		inflater = LayoutInflater.from(context);
	}
	
	public void setFlags(List<FlagDetail> flags) {
		this.flags = flags;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never calls getItem on it.
		if ( flags != null && flags.size() > 0 ) {
			return flags.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if ( flags != null && flags.size() > 0 ) {
			return flags.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift after removeFlag.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlagViewHolder holder;
		// A BBTMyFlagView is looked up only when a row is inflated, then reused through the holder
		// tag.
		if ( convertView == null ) {
			convertView = inflater.inflate(R.layout.item_my_flag, null);
			holder = new FlagViewHolder();
			holder.flagView = (BBTMyFlagView) convertView.findViewById(R.id.bbt_my_flag_item_view);
			convertView.setTag(holder);
		}
		else {
			holder = (FlagViewHolder) convertView.getTag();
		}
		FlagDetail item = (FlagDetail) getItem(position);
		if (item != null) {
			holder.flagView.setData(item);
			// A new relay is set on every bind, so callbacks carry the id of the flag the row
			// shows now. When no listener is set, each action is dropped.
			holder.flagView.setListener(new BBTMyFlagView.FlagActionListener() {
				
				@Override
				public void viewRelease(int finishTime, String flagId) {
					if (listener != null) {
						listener.onFinishTimeSet(finishTime, flagId);
					}
				}
				
				@Override
				public void toggleState(String flagId) {
					if (listener != null) {
						listener.onDetail(flagId);
					}
				}
				
				@Override
				public void showMenu(String flagId) {
					if (listener != null) {
						listener.onDelete(flagId);
					}
				}
				
				@Override
				public void setSchedule(String flagId, int targetTime) {
					if (listener != null) {
						listener.onTargetTimeChanged(flagId, targetTime);
					}
				}
				
				@Override
				public void openSource(int targetTime, String flagId) {
					if (listener != null) {
						listener.onTargetTimeSet(targetTime, flagId);
					}
				}
				
				@Override
				public void completeFlag(String flagId) {
					if (listener != null) {
						listener.onShare(flagId);
					}
				}
			});
		}
		return convertView;
	}
	
	class FlagViewHolder {
		BBTMyFlagView flagView;
	}
	
	/**
	 * Removes only the first flag whose id matches. The loop breaks right after the removal,
	 * because continuing a for-each over a list it just changed would throw
	 * ConcurrentModificationException. Null entries are skipped, and an unknown id changes
	 * nothing.
	 */
	public void removeFlag(String flagId) {
		if (flags != null && flags.size() > 0) {
			for (FlagDetail flag : flags) {
				if ( flag != null && flag.flagId.equals(flagId) ) {
					flags.remove(flag);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Writes the target time and the new state into the first matching flag, then redraws the
	 * list. An unknown id leaves the list and the view as they are.
	 */
	public void updateTargetTime(String flagId, int targetTime, String flagState) {
		if (flags != null && flags.size() > 0) {
			for (FlagDetail flag : flags) {
				if ( flag != null && flag.flagId.equals(flagId) ) {
					flag.targetTime = targetTime;
					flag.flagState = flagState;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Uses the same lookup as updateTargetTime but sets finishTime. For example, the call ("f1",
	 * 30, s) changes only the first entry with id "f1".
	 */
	public void updateFinishTime(String flagId, int finishTime, String flagState) {
		if ( flags != null && flags.size() > 0) {
			for (FlagDetail flag : flags) {
				if ( flag != null && flag.flagId.equals(flagId) ) {
					flag.finishTime = finishTime;
					flag.flagState = flagState;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Argument order differs between methods: onTargetTimeSet and onFinishTimeSet take the time
	 * first, while onTargetTimeChanged takes the flag id first.
	 */
	public interface FlagActionListener {
		public void onDelete(String flagId);
		public void onTargetTimeSet(int targetTime, String flagId);
		public void onTargetTimeChanged(String flagId, int targetTime);
		public void onFinishTimeSet(int finishTime, String flagId);
		public void onDetail(String flagId);
		public void onShare(String flagId);
	}
	
	public void setListener(FlagActionListener listener) {
		this.listener = listener;
	}

}
