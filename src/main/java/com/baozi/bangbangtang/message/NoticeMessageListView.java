/*
 * Shows a pull-to-refresh, load-more list of notice messages, fetched in pages of 20 from the
 * notice-list endpoint. XListView drives it through two callbacks. onRefresh calls requestNewest,
 * which replaces messageData with the first page. onLoadMore calls requestMore, which appends the
 * page after the last loaded msgId. The inner adapter reads messageData.msgList directly, so once
 * notified it reflects whatever object the field holds. Each request path, whether success, parse
 * failure or network error, ends in finishLoading, which stops the indicators.
 */
package com.baozi.bangbangtang.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.RelativeTimeFormatter;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.MessageListData;
import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessageListView extends XListView implements XListView.XListViewListener {

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public final class NoticeViewHolder {
		public RoundedImageView avatar;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public ImageView lookImage;
	}
	
	public class NoticeMessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NoticeMessageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Reads the outer field on each call, so the adapter is attached only in setupFooter,
			// which runs after messageData has been parsed.
			return messageData.msgList.size();
		}

		public MsgItem getMsgItem(int position) {
			return messageData.msgList.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getMsgItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position through getMsgItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			MsgItem msgItem = messageData.msgList.get(position);
			if(msgItem == null){
				return null;
			}
			NoticeViewHolder holder;
			// A null convertView means a new row is inflated and its holder stored as the tag;
			// otherwise the recycled row's holder is reused.
			if (convertView == null) {
				holder = new NoticeViewHolder();
				convertView = inflater.inflate(R.layout.listitemview_noticemsg, null);
				holder.lookImage = (ImageView) convertView.findViewById(R.id.bbt_noticemsglist_view_lookimg);
				holder.avatar = (RoundedImageView) convertView
						.findViewById(R.id.bbt_noticemsglist_user_image);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.bbt_noticemsglist_view_content);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.bbt_noticemsglist_view_time);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bbt_noticemsglist_user_name);
				
				convertView.setTag(holder);
			} else {
				holder = (NoticeViewHolder) convertView.getTag();
			}
			
			// 1001: system notice
			if(msgItem.msgType == 1001){
				if(msgItem.sysNotice != null && msgItem.sysNotice.pic != null && msgItem.sysNotice.pic.picUrl != null){
					ImageLoader.getInstance().displayImage(msgItem.sysNotice.pic.picUrl, holder.lookImage,
						imageOptions);
					holder.lookImage.setVisibility(ImageView.VISIBLE);
				} else {
					holder.lookImage.setVisibility(ImageView.INVISIBLE);
				}
				
				// Cleared first so a recycled row does not keep the previous message's name, time
				// or content when this notice lacks them.
				holder.nameView.setText("");
				holder.timeView.setText("");
				holder.contentView.setText("");
				if(msgItem.sysNotice != null && msgItem.sysNotice.user != null){
					if(msgItem.sysNotice.user.faceUrl != null){
						ImageLoader.getInstance().displayImage(msgItem.sysNotice.user.faceUrl, holder.avatar, imageOptions);
					}
					if(msgItem.sysNotice.user.nick != null){
						holder.nameView.setText(msgItem.sysNotice.user.nick);
					}
				}
				
				if(msgItem.sysNotice != null && msgItem.sysNotice.content != null){
					// Time and content are filled only when the notice has content; msgTime is
					// formatted by RelativeTimeFormatter.
					String fmtTime = RelativeTimeFormatter.format(msgItem.msgTime);
					holder.timeView.setText(fmtTime);
					holder.contentView.setText(msgItem.sysNotice.content);
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Null until the first successful reply; replaced wholesale by each first-page load and
	 * extended by requestMore.
	 */
	private MessageListData messageData;
	private NoticeMessageAdapter adapter;

	private DisplayImageOptions imageOptions;

	/**
	 * Only the two-argument constructor, which layout inflation calls, sets imageOptions, the pull
	 * modes and the listener; this one leaves them at their defaults.
	 */
	public NoticeMessageListView(Context context) {
		super(context);
	}

	public NoticeMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageOptions = BBTUtil.getMemoryAndDiskOptions();
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setAutoLoadEnable(true);
		setXListViewListener(this);
		getTime();
	}

	/**
	 * Formats the current time as month-day hour:minute for the refresh header.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * On the first successful load this builds the adapter, adds a fixed footer text view, then
	 * attaches the adapter. The footer is added before setAdapter, which older ListView versions
	 * require. Later loads only notify, because the existing adapter already reads the new
	 * messageData.
	 */
	private void setupFooter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		}
		adapter = new NoticeMessageAdapter(AppContext.getInstance()
				.getApplicationContext());
		BBTTextView textView = new BBTTextView(AppContext.getInstance());
		textView.setText("已全部加载完成");
		addFooterView(textView);
		setAdapter(adapter);
	}

	private void appendMessages(List<MsgItem> newMessages) {
		// Called from requestMore only after it has checked that messageData is non-null.
		messageData.msgList.addAll(newMessages);
		adapter.notifyDataSetChanged();
	}

	private void requestNewest() {
		JSONObject params = new JSONObject();
		try {
			// Boundary 0 asks for the first page; requestMore sends the last loaded msgId instead.
			params.put("boundaryId", 0);
			params.put("num", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getNoticeMsgListUrl(),
				params,
				new Response.Listener<BBTRespondData>() {
					@Override
					public void onResponse(
							BBTRespondData response) {
						if (response.data != null) {
							try {
								Gson gson = new Gson();
								messageData = gson.fromJson(
										response.data,
										MessageListData.class);
			    				// Persists the reply's lastNoticeMsgId under the key
			    				// "lastNoticeMsgId" on each successful first-page load.
			    				SettingsStore.getInstance().saveString(AppContext.getInstance(), "lastNoticeMsgId", messageData.lastNoticeMsgId);
								// Once the server reports isEnd, load-more is turned off. A later
								// first page that is not the end turns it back on.
								if(messageData.isEnd){
									setPullLoadEnable(false);
								} else {
									setPullLoadEnable(true);
								}
								setupFooter();
							} catch (Exception e) {
								Log.e("volley", "exception = " + e.toString());
							}
						}
						// Sits outside the try, so the indicators stop even when data is null or
						// parsing throws.
						finishLoading();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finishLoading();
					}
				});
	}

	private void requestMore() {
		// With no first page loaded there is nothing to page from, so the call only stops the
		// indicator.
		if (messageData == null) {
			finishLoading();
			return;
		}
		JSONObject params = new JSONObject();
		try {
			// If msgList is null the params stay empty and the request is still sent.
			if (messageData.msgList != null) {
				List<MsgItem> msgList = messageData.msgList;
				// The next page starts after the last held item. For example, 20 items whose last
				// msgId is 540 send boundaryId 540 and num 20.
				params.put("boundaryId",
						msgList.get(msgList.size() - 1).msgId);
				params.put("num", 20);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getNoticeMsgListUrl(),
				params,
				new Response.Listener<BBTRespondData>() {
					@Override
					public void onResponse(
							BBTRespondData response) {
						if (response.data != null) {
							try {
								Gson gson = new Gson();
								MessageListData newData = gson.fromJson(
										response.data,
										MessageListData.class);
								appendMessages(newData.msgList);
								if (newData.isEnd) {
									setPullLoadEnable(false);
								}
							} catch (Exception e) {
								Log.e("volley", "exception = " + e.toString());
							}
						}
						finishLoading();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finishLoading();
					}
				});
	}
	private void finishLoading() {
		// Stops both indicators, whichever one was running, then stamps the header with the
		// current time.
		stopRefresh();
		stopLoadMore();
		String time = getTime();
		setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		requestNewest();
		// The refresh-type BBTEvent goes to the default EventBus as soon as the request is sent,
		// not when its reply arrives.
		BBTEvent event = new BBTEvent();
		event.setEventType(BBTEvent.EventType.refresh);
		EventBus.getDefault().post(event);
	}

	@Override
	public void onLoadMore() {
		requestMore();
		// Load-more posts the same refresh event type as pull-to-refresh.
		BBTEvent event = new BBTEvent();
		event.setEventType(BBTEvent.EventType.refresh);
		EventBus.getDefault().post(event);
	}

}
