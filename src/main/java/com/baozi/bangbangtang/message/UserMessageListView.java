/*
 * Shows a pull-to-refresh, load-more list of comment and like messages, fetched in pages of 20
 * from the kids API endpoint. onRefresh calls requestNewest, which replaces messageData with the
 * first page and attaches a fresh adapter. onLoadMore calls requestMore, which appends the page
 * that follows the last loaded msgId. The inner adapter reads messageData.msgList directly and
 * renders each MsgItem from either its lookComment or its lookLike part. Each request path ends in
 * finishLoading, which stops the indicators and updates the refresh time.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageListView extends XListView implements XListView.XListViewListener {

	/**
	 * Holds a row's child views in its tag; genderView is filled with the user's age field.
	 */
	public final class UserMessageViewHolder {
		public ImageView avatar;
		public TextView genderView;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public ImageView lookImage;
		public ImageView likeView;
	}
	
	public class UserMessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public UserMessageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Reads the outer field on each call, so it relies on messageData being set before
			// setupAdapter attaches the adapter.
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
			// All rows share id 0; getMsgItem maps a position to its data.
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			MsgItem msgItem = messageData.msgList.get(position);
			if(msgItem == null){
				return null;
			}
			UserMessageViewHolder holder;
			// New rows are inflated and their holder stored as the tag; recycled rows reuse the
			// stored holder.
			if (convertView == null) {
				holder = new UserMessageViewHolder();

				convertView = inflater.inflate(R.layout.listitemview_usermsg, null);
				holder.lookImage = (ImageView) convertView.findViewById(R.id.bbt_usermsglist_view_lookimg);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.bbt_usermsglist_user_image);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bbt_usermsglist_user_name);
				holder.genderView = (TextView) convertView
						.findViewById(R.id.bbt__usermsglist_user_gender);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.bbt_usermsglist_view_content);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.bbt_usermsglist_view_time);
				holder.likeView = (ImageView) convertView.findViewById(R.id.bbt_usermsglist_like_view);
				
				convertView.setTag(holder);
			} else {
				holder = (UserMessageViewHolder) convertView.getTag();
			}
			
			// Reset before each bind so a recycled row does not show the previous message's name,
			// age, time or content.
			holder.nameView.setText("");
			holder.genderView.setText("");
			holder.timeView.setText("");
			holder.contentView.setText("");
			// 1101: comment on a look; any other type is handled as a like
			if(msgItem.msgType == 1101){
				// Comment rows show the text and hide the like icon; the like branch swaps the
				// two, because rows are recycled across both kinds.
				holder.contentView.setVisibility(ImageView.VISIBLE);
				holder.likeView.setVisibility(ImageView.GONE);
				if(msgItem.lookComment != null && msgItem.lookComment.look != null && msgItem.lookComment.look.picUrl != null){
					ImageLoader.getInstance().displayImage(msgItem.lookComment.look.picUrl, holder.lookImage, imageOptions);
				}
				
				if(msgItem.lookComment != null && msgItem.lookComment.comment != null && msgItem.lookComment.comment.user != null){
					if(msgItem.lookComment.comment.user.faceUrl != null){
						ImageLoader.getInstance().displayImage(msgItem.lookComment.comment.user.faceUrl, holder.avatar, imageOptions);
					}
					if(msgItem.lookComment.comment.user.nick != null){
						holder.nameView.setText(msgItem.lookComment.comment.user.nick);
					}
					if(msgItem.lookComment.comment.user.age != null){
						holder.genderView.setText(msgItem.lookComment.comment.user.age);
					}
				}
				
				if(msgItem.lookComment != null && msgItem.lookComment.comment != null){
					// Comment rows take their time from the comment's createTime, while like rows
					// below use the look's createTime.
					String fmtTime = RelativeTimeFormatter.format(msgItem.lookComment.comment.createTime);
					holder.timeView.setText(fmtTime);
					// Prefixes the comment content with a fixed reply label.
					holder.contentView.setText("回复了你：" + msgItem.lookComment.comment.content);
				}
			} else {
				if(msgItem.lookLike != null && msgItem.lookLike.look != null && msgItem.lookLike.look.picUrl != null){
					ImageLoader.getInstance().displayImage(msgItem.lookLike.look.picUrl, holder.lookImage, imageOptions);
				}
				
				if(msgItem.lookLike != null && msgItem.lookLike.user != null && msgItem.lookLike.user != null){
					if(msgItem.lookLike.user.faceUrl != null){
						ImageLoader.getInstance().displayImage(msgItem.lookLike.user.faceUrl, holder.avatar, imageOptions);
					}
					if(msgItem.lookLike.user.nick != null){
						holder.nameView.setText(msgItem.lookLike.user.nick);
					}
					if(msgItem.lookLike.user.age != null){
						holder.genderView.setText(msgItem.lookLike.user.age);
					}
				}
			
				// Time and the like icon are set only when lookLike.look is present.
				if(msgItem.lookLike != null && msgItem.lookLike.look != null){
					String fmtTime = RelativeTimeFormatter.format(msgItem.lookLike.look.createTime);
					holder.timeView.setText(fmtTime);
					holder.contentView.setVisibility(ImageView.GONE);
					holder.likeView.setVisibility(ImageView.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Null until the first successful reply; replaced by each refresh and extended by each
	 * load-more.
	 */
	private MessageListData messageData;
	private UserMessageAdapter adapter;

	private DisplayImageOptions imageOptions;

	/**
	 * Only the two-argument constructor, which layout inflation calls, sets imageOptions, the pull
	 * modes and the listener.
	 */
	public UserMessageListView(Context context) {
		super(context);
	}

	public UserMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageOptions = BBTUtil.getMemoryAndDiskOptions();
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setAutoLoadEnable(true);
		setXListViewListener(this);
		getTime();
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Each successful first page creates and attaches a new adapter instead of notifying the old
	 * one; no footer is added here.
	 */
	private void setupAdapter() {
		adapter = new UserMessageAdapter(AppContext.getInstance()
				.getApplicationContext());
		setAdapter(adapter);
	}

	private void appendMessages(List<MsgItem> newMessages) {
		// Called only after requestMore has checked messageData; newMessages is the reply's
		// msgList.
		messageData.msgList.addAll(newMessages);
		adapter.notifyDataSetChanged();
	}

	private void requestNewest() {
		JSONObject params = new JSONObject();
		try {
			// Boundary 0 requests the first page; requestMore sends the last loaded msgId instead.
			params.put("boundaryId", 0);
			params.put("num", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getKidsApiUrl(),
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
			    				// Stores both lastLikeMsgId and lastCommentMsgId from every
			    				// successful first page, under keys of the same names.
			    				SettingsStore.getInstance().saveString(AppContext.getInstance(), "lastLikeMsgId", messageData.lastLikeMsgId);
			    				SettingsStore.getInstance().saveString(AppContext.getInstance(), "lastCommentMsgId", messageData.lastCommentMsgId);
								// Once the server reports isEnd, load-more is turned off. A later
								// first page that is not the end turns it back on.
								if(messageData.isEnd){
									setPullLoadEnable(false);
								} else {
									setPullLoadEnable(true);
								}
								// Runs last, so the adapter is attached only if the parse and both
								// saves succeed; any throw above is caught and logged instead.
								setupAdapter();
							} catch (Exception e) {
								Log.e("volley", "exception = " + e.toString());
							}
						}
						// Sits outside the try, so the indicators stop on empty data and on parse
						// failures too.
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
		// With no first page there is no boundary to send, so the call only stops the indicator.
		if (messageData == null) {
			finishLoading();
			return;
		}
		JSONObject params = new JSONObject();
		try {
			if (messageData.msgList != null) {
				List<MsgItem> msgList = messageData.msgList;
				// The boundary is the msgId of the last held item. For example, 20 items ending in
				// msgId 540 request boundaryId 540 with num 20.
				params.put("boundaryId",
						msgList.get(msgList.size() - 1).msgId);
				params.put("num", 20);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getKidsApiUrl(),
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
								// This path only ever turns load-more off; turning it back on is
								// left to requestNewest.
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
		// Stops both refresh and load-more indicators, whichever one started, then stamps the
		// header time.
		stopRefresh();
		stopLoadMore();
		String time = getTime();
		setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		requestNewest();
		BBTEvent event = new BBTEvent();
		// Posted as soon as the request is queued, before any reply.
		event.setEventType(BBTEvent.EventType.refresh);
		EventBus.getDefault().post(event);
	}

	@Override
	public void onLoadMore() {
		requestMore();
		BBTEvent event = new BBTEvent();
		// Load-more posts the same refresh event type as a pull-to-refresh.
		event.setEventType(BBTEvent.EventType.refresh);
		EventBus.getDefault().post(event);
	}

}
