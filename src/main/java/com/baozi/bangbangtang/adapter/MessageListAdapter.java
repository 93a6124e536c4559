/*
 * Turns each MsgItem of a notification list into one row: a thumbnail of the liked or commented
 * object, the acting user's avatar, name, age text and badge, a relative time, and either the
 * comment text or a like icon. getView chooses one of fourteen branches by the numeric msgType,
 * and each branch reads its own payload field of the message, with null checks on its nested
 * reads. Rows are recycled through a ViewHolder kept in the view's tag, so the next bind of the
 * same row view overwrites whatever a branch sets. Avatar taps reach the OnUserClickListener
 * registered through setListener, which is looked up at tap time, not at bind time. setMessages
 * only swaps the list reference and does not call notifyDataSetChanged, so a caller that needs a
 * redraw must request it.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.RelativeTimeFormatter;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The list is held by reference and can be null. The only outward callback is the single
 * OnUserClickListener, which the avatar handlers call with the User whose avatar was tapped.
 */
public class MessageListAdapter extends BaseAdapter {

	/**
	 * Backing list shared with the caller, never copied. When it is null, getCount reports 0, so
	 * the list view asks for no rows at all.
	 */
	private List<MsgItem> messages;
	private LayoutInflater inflater;
	
	/**
	 * One options object is built once in the constructor and passed to every displayImage call
	 * below, for both thumbnails and avatars, so all rows use the same caching behaviour.
	 */
	private DisplayImageOptions displayOptions;
	
	/**
	 * Receives the User behind a tapped avatar. For the 11xx branches this is the comment's author
	 * (comment.user); for the 12xx branches it is the payload's own user field.
	 */
	public interface OnUserClickListener {
        void onUserClick(User user);
    }
	
	/**
	 * May stay null. Each avatar handler reads this field when it is tapped, not when the row is
	 * bound, so a listener set after rows are on screen still receives their taps.
	 */
	private OnUserClickListener listener;

    /**
     * Returns the same MsgItem as getMessage, so the same range and non-null list rules apply.
     */
    @Override
    public Object getItem(int position) {


        return getMessage(position);
    }

	/**
	 * Stores the caller's list as is, so later changes the caller makes to that list appear on the
	 * next redraw. The inflater comes from the application-wide context returned by
	 * AppContext.getInstance().
	 */
	public MessageListAdapter(Context context, List<MsgItem> messages) {
		this.messages = messages;
		this.inflater = LayoutInflater.from(AppContext.getInstance());
		this.displayOptions = BBTUtil.getMemoryAndDiskOptions();
	}

	/**
	 * Only replaces the reference; the list view is not told. Passing null makes getCount return 0
	 * from then on.
	 */
	public void setMessages(List<MsgItem> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter created before data arrives shows no rows
		// instead of failing.
		return messages != null ? messages.size() : 0;
	}

	/**
	 * Plain List.get, so position must lie in 0 to getCount() - 1 and the list must be set.
	 */
	public MsgItem getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position itself, so IDs follow list order and move when setMessages
		// changes or reorders the data.
		return position;
	}

	/**
	 * Binds the message at position into a new or recycled row. The steps are: get or create the
	 * holder, clear the avatar listener and text fields, then run the one branch matching msgType.
	 * Each branch loads a thumbnail, binds the acting user, sets the time, and toggles contentView
	 * against likeIcon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null only when messages is null; in every other case it becomes the inflated or
		// recycled row.
		View view = null;
		if (messages != null) {
			// Declared final because each anonymous avatar listener below captures it. A tap
			// therefore reports the user of the message bound when that listener was attached.
			final MsgItem msg = messages.get(position);
			ViewHolder holder;
			
			// A fresh row is inflated only when the list view has no view to recycle. Its child
			// views are looked up once and cached in a new holder.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with no parent; the list view attaches the returned row itself.
				view = inflater.inflate(R.layout.listitemview_usermsg, null);
				
				// Each lookup runs once per inflated row, not on every bind, which is the point of
				// the holder.
				holder.thumbView = (ImageView) view.findViewById(R.id.bbt_usermsglist_view_lookimg);
				holder.avatarView = (ImageView) view.findViewById(R.id.bbt_usermsglist_user_image);
                holder.nameView = (TextView) view.findViewById(R.id.bbt_usermsglist_user_name);
                holder.genderView = (TextView) view.findViewById(R.id.bbt__usermsglist_user_gender);
                holder.contentView = (TextView) view.findViewById(R.id.bbt_usermsglist_view_content);
                holder.timeView = (TextView) view.findViewById(R.id.bbt_usermsglist_view_time);
                holder.likeIcon = (ImageView) view.findViewById(R.id.bbt_usermsglist_like_view);
                holder.badgeView = (ImageView) view.findViewById(R.id.bbt_view_usermsglist_tangzhu);
				// The else branch below reads this tag back, so a recycled convertView must be one
				// this adapter created.
				view.setTag(holder);
			} else {
				// Recycled rows still carry the last bound message's images, time and badge state.
				// Only the fields reset below and those the matching branch sets are replaced.
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

            // A recycled row drops the previous message's avatar listener, name, age and content
            // first, so a message missing any of them does not show the earlier one's.
            holder.avatarView.setOnClickListener(null);
            holder.nameView.setText(null);
            holder.genderView.setText(null);
            holder.contentView.setText(null);

            // 11xx: comment messages, 12xx: like messages
            if (msg.msgType == 1101) {
                // The thumbnail is the commented look's picUrl; it is requested only when
                // lookComment, its look and the URL are all present.
                if (msg.lookComment != null && msg.lookComment.look != null&& msg.lookComment.look.picUrl!= null) {
                    ImageLoader.getInstance().displayImage(msg.lookComment.look.picUrl, holder.thumbView, displayOptions);
                }

                // The whole user block needs lookComment, its comment and the comment's user. When
                // any of them is null, the avatar stays without a listener and the name and age
                // stay blank from the reset above.
                if (msg.lookComment != null && msg.lookComment.comment != null && msg.lookComment.comment.user != null) {

                    // This replaces the null set at the top of the method. The handler captures
                    // msg, so rebinding the row to another message drops this listener before a
                    // new one is attached.
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {

                            // Checked on every tap, because setListener may be called, or passed
                            // null, after binding.
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.lookComment.comment.user);
                            }

                        }

                    });
                    // The avatar is requested only with a non-null faceUrl; name and age follow
                    // the same present-or-blank rule.
                    if (msg.lookComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.lookComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.lookComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.lookComment.comment.user.nick);
                    }

                    // The user's age string is what goes into genderView; the other branches fill
                    // this field the same way.
                    if(msg.lookComment.comment.user.age != null){
                        holder.genderView.setText(msg.lookComment.comment.user.age);
                    }
                    // The badge is shown when the verify string contains "B" and hidden otherwise.
                    // INVISIBLE keeps its space in the layout, so the row's layout does not shift
                    // between users.
                    if (msg.lookComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // Time and content share one check on the comment. createTime is passed to
                // RelativeTimeFormatter.format, and content is appended to a fixed prefix; for
                // example, content "nice" shows as that prefix followed by "nice".
                if (msg.lookComment != null && msg.lookComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.lookComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.lookComment.comment.content);
                } else {
                    // Only the time needs clearing here, since contentView was already set to null
                    // before the branches ran.
                    holder.timeView.setText(null);
                }

                // Comment rows show content and hide the like icon with GONE, so the icon takes no
                // space. The like branches do the reverse.
                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            } else if (msg.msgType == 1201) {

                // Like of a look: the thumbnail comes from the look's picUrl. The acting user is
                // lookLike.user itself, not a comment's author.
                if (msg.lookLike != null && msg.lookLike.look != null && msg.lookLike.look.picUrl != null) {
                    ImageLoader.getInstance().displayImage(msg.lookLike.look.picUrl, holder.thumbView, displayOptions);
                }

                // The same user binding as the comment branches: listener, avatar, nick, age and
                // badge. It is skipped entirely when lookLike or its user is null.
                if (msg.lookLike != null && msg.lookLike.user != null) {

                    // This captures msg the same way as the comment branch and reports
                    // lookLike.user.
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.lookLike.user);
                            }
                        }

                    });

                    if (msg.lookLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.lookLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.lookLike.user.nick != null) {
                        holder.nameView.setText(msg.lookLike.user.nick);
                    }
                    if(msg.lookLike.user.age != null){
                        holder.genderView.setText(msg.lookLike.user.age);
                    }

                    if (msg.lookLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time shown is the liked look's createTime, read from the same look the
                // thumbnail came from.
                if (msg.lookLike != null && msg.lookLike.look != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.lookLike.look.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                // Like rows hide contentView with GONE and show likeIcon, which is the mirror of
                // the comment branches.
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1202) {
                // Only index 0 of picList is tried. For example, a picList of [null, p] passes the
                // size check, fails the get(0) null check and requests no thumbnail.
                if (msg.itemRecommendLike != null && msg.itemRecommendLike.itemRecommend != null && msg.itemRecommendLike.itemRecommend.picList != null &&
                        msg.itemRecommendLike.itemRecommend.picList.size() > 0 &&
                        msg.itemRecommendLike.itemRecommend.picList.get(0) != null) {
                    ImageLoader.getInstance().displayImage(msg.itemRecommendLike.itemRecommend.picList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The acting user comes from itemRecommendLike.user and is bound like the other
                // like branches.
                if (msg.itemRecommendLike != null && msg.itemRecommendLike.user != null) {
                    // This captures msg and reports itemRecommendLike.user on tap, if a listener
                    // is set then.
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {

                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.itemRecommendLike.user);
                            }

                        }

                    });

                    if (msg.itemRecommendLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.itemRecommendLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.itemRecommendLike.user.nick != null) {
                        holder.nameView.setText(msg.itemRecommendLike.user.nick);
                    }
                    if(msg.itemRecommendLike.user.age != null){
                        holder.genderView.setText(msg.itemRecommendLike.user.age);
                    }

                    if (msg.itemRecommendLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                if (msg.itemRecommendLike != null && msg.itemRecommendLike.itemRecommend != null) {
                    // The time is the recommendation's own createTime, guarded only by
                    // itemRecommendLike and itemRecommend being non-null.
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.itemRecommendLike.itemRecommend.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1203) {
                // Same first-entry rule as the 1202 branch, applied to itemBox.itemList: empty
                // lists and a null first item request no thumbnail.
                if (msg.itemBoxLike != null && msg.itemBoxLike.itemBox != null && msg.itemBoxLike.itemBox.itemList != null &&
                        msg.itemBoxLike.itemBox.itemList.size() > 0 &&
                        msg.itemBoxLike.itemBox.itemList.get(0) != null) {
                    ImageLoader.getInstance().displayImage(msg.itemBoxLike.itemBox.itemList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The acting user is itemBoxLike.user; the binding mirrors the other like
                // branches.
                if (msg.itemBoxLike != null && msg.itemBoxLike.user != null) {
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.itemBoxLike.user);
                            }

                        }

                    });

                    if (msg.itemBoxLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.itemBoxLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.itemBoxLike.user.nick != null) {
                        holder.nameView.setText(msg.itemBoxLike.user.nick);
                    }

                    if(msg.itemBoxLike.user.age !=null){
                        holder.genderView.setText(msg.itemBoxLike.user.age);
                    }
                    if (msg.itemBoxLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                if (msg.itemBoxLike != null && msg.itemBoxLike.itemBox != null) {
                    // The time shown is the item box's createTime.
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.itemBoxLike.itemBox.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1102) {
                // Comment on a recommendation: the thumbnail is picList's first entry, guarded by
                // the list being present and non-empty.
                if (msg.itemRecommendComment != null && msg.itemRecommendComment.itemRecommend != null && msg.itemRecommendComment.itemRecommend.picList != null &&
                        msg.itemRecommendComment.itemRecommend.picList.size() > 0) {
                    ImageLoader.getInstance().displayImage(msg.itemRecommendComment.itemRecommend.picList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The user comes from the comment, so the chain itemRecommendComment, comment and
                // comment.user must all be non-null.
                if (msg.itemRecommendComment != null && msg.itemRecommendComment.comment != null && msg.itemRecommendComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.itemRecommendComment.comment.user);
                            }

                        }

                    });
                    if (msg.itemRecommendComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.itemRecommendComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.itemRecommendComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.itemRecommendComment.comment.user.nick);
                    }

                    if(msg.itemRecommendComment.comment.user.age != null){
                        holder.genderView.setText(msg.itemRecommendComment.comment.user.age);
                    }
                    if (msg.itemRecommendComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The comment supplies both the time and the prefixed content text, as in the 1101
                // branch.
                if (msg.itemRecommendComment != null && msg.itemRecommendComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.itemRecommendComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.itemRecommendComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            } else if (msg.msgType == 1103) {
                // Comment on an item box: the thumbnail is the first entry of itemList once the
                // list is present and non-empty.
                if (msg.itemBoxComment != null && msg.itemBoxComment.itemBox != null && msg.itemBoxComment.itemBox.itemList != null &&
                        msg.itemBoxComment.itemBox.itemList.size() > 0) {
                    ImageLoader.getInstance().displayImage(msg.itemBoxComment.itemBox.itemList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The comment's author is bound here, with the same listener, avatar, name, age
                // and badge steps as the other comment branches.
                if (msg.itemBoxComment != null && msg.itemBoxComment.comment != null && msg.itemBoxComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.itemBoxComment.comment.user);
                            }

                        }

                    });
                    if (msg.itemBoxComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.itemBoxComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.itemBoxComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.itemBoxComment.comment.user.nick);
                    }

                    if(msg.itemBoxComment.comment.user.age != null){
                        holder.genderView.setText(msg.itemBoxComment.comment.user.age);
                    }
                    if (msg.itemBoxComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time and prefixed text come from the box comment; without a comment only the
                // time is cleared.
                if (msg.itemBoxComment != null && msg.itemBoxComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.itemBoxComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.itemBoxComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            } else if (msg.msgType == 1204) {
                // Like of a multi-look: the thumbnail is multiLookPicList's first entry, after the
                // same size and null checks as the 1202 branch.
                if (msg.multiLookLike != null && msg.multiLookLike.multiLook != null && msg.multiLookLike.multiLook.multiLookPicList != null &&
                        msg.multiLookLike.multiLook.multiLookPicList.size() > 0 &&
                        msg.multiLookLike.multiLook.multiLookPicList.get(0) != null) {
                    ImageLoader.getInstance().displayImage(msg.multiLookLike.multiLook.multiLookPicList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The acting user is multiLookLike.user.
                if (msg.multiLookLike != null && msg.multiLookLike.user != null) {
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {

                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.multiLookLike.user);
                            }

                        }

                    });

                    if (msg.multiLookLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.multiLookLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.multiLookLike.user.nick != null) {
                        holder.nameView.setText(msg.multiLookLike.user.nick);
                    }
                    if(msg.multiLookLike.user.age != null){
                        holder.genderView.setText(msg.multiLookLike.user.age);
                    }
                    if (msg.multiLookLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time is the multi-look's createTime.
                if (msg.multiLookLike != null && msg.multiLookLike.multiLook != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.multiLookLike.multiLook.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1205) {
                // Like of a video look: the thumbnail is the video's picUrl. The check stops at
                // video, so the URL itself is passed as is.
                if (msg.videoLookLike != null && msg.videoLookLike.videoLook != null && msg.videoLookLike.videoLook.video != null) {
                    ImageLoader.getInstance().displayImage(msg.videoLookLike.videoLook.video.picUrl, holder.thumbView, displayOptions);
                }

                // The acting user is videoLookLike.user, bound like the other like branches.
                if (msg.videoLookLike != null && msg.videoLookLike.user != null) {
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {

                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.videoLookLike.user);
                            }

                        }

                    });

                    if (msg.videoLookLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.videoLookLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.videoLookLike.user.nick != null) {
                        holder.nameView.setText(msg.videoLookLike.user.nick);
                    }
                    if(msg.videoLookLike.user.age != null){
                        holder.genderView.setText(msg.videoLookLike.user.age);
                    }
                    if (msg.videoLookLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                if (msg.videoLookLike != null && msg.videoLookLike.videoLook != null) {
                    // The time is the video look's createTime.
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.videoLookLike.videoLook.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1206) {
                // Like of a course: the thumbnail is the course's coverPicUrl, requested once
                // course is non-null.
                if (msg.courseLike != null && msg.courseLike.course != null) {
                    ImageLoader.getInstance().displayImage(msg.courseLike.course.coverPicUrl, holder.thumbView, displayOptions);
                }

                // The acting user is courseLike.user.
                if (msg.courseLike != null && msg.courseLike.user != null) {
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {

                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.courseLike.user);
                            }

                        }

                    });

                    if (msg.courseLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.courseLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.courseLike.user.nick != null) {
                        holder.nameView.setText(msg.courseLike.user.nick);
                    }

                    if(msg.courseLike.user.age != null) {
                        holder.genderView.setText(msg.courseLike.user.age);
                    }

                    if (msg.courseLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // This repeats the thumbnail's check on course and uses the course's createTime.
                if (msg.courseLike != null && msg.courseLike.course != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.courseLike.course.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else if (msg.msgType == 1207) {
                // Unlike most branches, displayImage runs whenever reviewLook exists. picUrl stays
                // null when mediaList is null, empty, or starts with a null item.
                if (msg.reviewLookLike != null && msg.reviewLookLike.reviewLook != null) {
                    String picUrl = null;
                    MediaItem item;
                    // Only the first media item is read; later items are never tried when it is
                    // null.
                    if (msg.reviewLookLike.reviewLook.mediaList != null && msg.reviewLookLike.reviewLook.mediaList.size() > 0) {
                        item = msg.reviewLookLike.reviewLook.mediaList.get(0);
                        if (item != null) {
                            picUrl = item.picUrl;
                        }
                    }
                    ImageLoader.getInstance().displayImage(picUrl, holder.thumbView, displayOptions);
                }

                // The acting user is reviewLookLike.user.
                if (msg.reviewLookLike != null && msg.reviewLookLike.user != null) {
                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {

                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.reviewLookLike.user);
                            }

                        }

                    });

                    if (msg.reviewLookLike.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.reviewLookLike.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.reviewLookLike.user.nick != null) {
                        holder.nameView.setText(msg.reviewLookLike.user.nick);
                    }

                    if(msg.reviewLookLike.user.age != null){
                        holder.genderView.setText(msg.reviewLookLike.user.age);
                    }
                    if (msg.reviewLookLike.user.verify.contains("B")) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                if (msg.reviewLookLike != null && msg.reviewLookLike.reviewLook != null) {
                    // The time is the reviewed look's createTime.
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.reviewLookLike.reviewLook.createTime));
                } else {
                    holder.timeView.setText(null);
                }
                holder.contentView.setVisibility(View.GONE);
                holder.likeIcon.setVisibility(View.VISIBLE);
            }else if (msg.msgType == 1104) {
                // Comment on a multi-look: the thumbnail is multiLookPicList's first entry once
                // the list is non-empty.
                if (msg.multiLookComment != null && msg.multiLookComment.multiLook != null && msg.multiLookComment.multiLook.multiLookPicList != null &&
                        msg.multiLookComment.multiLook.multiLookPicList.size() > 0) {
                    ImageLoader.getInstance().displayImage(msg.multiLookComment.multiLook.multiLookPicList.get(0).picUrl, holder.thumbView, displayOptions);
                }

                // The comment's author is bound, with the whole block skipped if any link down to
                // comment.user is null.
                if (msg.multiLookComment != null && msg.multiLookComment.comment != null && msg.multiLookComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.multiLookComment.comment.user);
                            }

                        }

                    });
                    if (msg.multiLookComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.multiLookComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.multiLookComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.multiLookComment.comment.user.nick);
                    }

                    if(msg.multiLookComment.comment.user.age != null){
                        holder.genderView.setText(msg.multiLookComment.comment.user.age);
                    }
                    if (msg.multiLookComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time and prefixed text come from the multi-look comment.
                if (msg.multiLookComment != null && msg.multiLookComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.multiLookComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.multiLookComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }else if (msg.msgType == 1105) {
                // Comment on a video look: the thumbnail is the video's picUrl, with the same
                // checks as the 1205 branch.
                if (msg.videoLookComment != null && msg.videoLookComment.videoLook != null && msg.videoLookComment.videoLook.video != null) {
                    ImageLoader.getInstance().displayImage(msg.videoLookComment.videoLook.video.picUrl, holder.thumbView, displayOptions);
                }

                // The comment's author on the video look is bound here.
                if (msg.videoLookComment != null && msg.videoLookComment.comment != null && msg.videoLookComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.videoLookComment.comment.user);
                            }

                        }

                    });
                    if (msg.videoLookComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.videoLookComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.videoLookComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.videoLookComment.comment.user.nick);
                    }
                    if(msg.videoLookComment.comment.user.age != null){
                        holder.genderView.setText(msg.videoLookComment.comment.user.age);
                    }
                    if (msg.videoLookComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time and prefixed text come from the video look comment.
                if (msg.videoLookComment != null && msg.videoLookComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.videoLookComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.videoLookComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }else if (msg.msgType == 1106) {
                // Comment on a course: the thumbnail is the course's coverPicUrl.
                if (msg.courseComment != null && msg.courseComment.course != null) {
                    ImageLoader.getInstance().displayImage(msg.courseComment.course.coverPicUrl, holder.thumbView, displayOptions);
                }

                // The comment's author on the course is bound here.
                if (msg.courseComment != null && msg.courseComment.comment != null && msg.courseComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.courseComment.comment.user);
                            }

                        }

                    });
                    if (msg.courseComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.courseComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.courseComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.courseComment.comment.user.nick);
                    }
                    if(msg.courseComment.comment.user.age != null){
                        holder.genderView.setText(msg.courseComment.comment.user.age);
                    }
                    if (msg.courseComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time and prefixed text come from the course comment.
                if (msg.courseComment != null && msg.courseComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.courseComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.courseComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }else if (msg.msgType == 1107) {
                // Same null-URL approach as the 1207 branch: the request runs once reviewLook
                // exists, with picUrl null when no first media item is available.
                if (msg.reviewLookComment != null && msg.reviewLookComment.reviewLook != null) {
                    MediaItem item;
                    String picUrl = null;
                    // The assignment inside the condition reads the first media item and
                    // null-checks it in one step; short-circuiting means get(0) runs only after
                    // the size check passes.
                    if (msg.reviewLookComment.reviewLook.mediaList != null && msg.reviewLookComment.reviewLook.mediaList.size() > 0 &&
                            (item = msg.reviewLookComment.reviewLook.mediaList.get(0)) != null) {
                        picUrl = item.picUrl;
                    }
                    ImageLoader.getInstance().displayImage(picUrl, holder.thumbView, displayOptions);
                }

                // The comment's author on the reviewed look is bound here.
                if (msg.reviewLookComment != null && msg.reviewLookComment.comment != null && msg.reviewLookComment.comment.user != null) {

                    holder.avatarView.setOnClickListener(new DebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View v) {
                            if(MessageListAdapter.this.listener != null) {
                                listener.onUserClick(msg.reviewLookComment.comment.user);
                            }

                        }

                    });
                    if (msg.reviewLookComment.comment.user.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(msg.reviewLookComment.comment.user.faceUrl, holder.avatarView, displayOptions);
                    }

                    if (msg.reviewLookComment.comment.user.nick != null) {
                        holder.nameView.setText(msg.reviewLookComment.comment.user.nick);
                    }

                    if(msg.reviewLookComment.comment.user.age != null){
                        holder.genderView.setText(msg.reviewLookComment.comment.user.age);
                    }
                    if (msg.reviewLookComment.comment.user.verify.contains("B")){
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }

                // The time and prefixed text come from the review look comment.
                if (msg.reviewLookComment != null && msg.reviewLookComment.comment != null) {
                    holder.timeView.setText(RelativeTimeFormatter.format(msg.reviewLookComment.comment.createTime));
                    holder.contentView.setText("回复了你：" + msg.reviewLookComment.comment.content);
                } else {
                    holder.timeView.setText(null);
                }

                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeIcon.setVisibility(View.GONE);
            }
		}
		// This is the inflated or recycled row. A msgType matching none of the branches returns
		// the row with only the resets above.
		return view;
	}
	
	/**
	 * Holds one row's child views, filled once when the row is inflated and read back from the tag
	 * on every later bind.
	 */
	public final class ViewHolder {
		public TextView nameView;
		public TextView genderView;
		public TextView timeView;
        /**
         * Shown with the prefixed comment text on 11xx rows; GONE on 12xx rows.
         */
        public TextView contentView;
		public ImageView avatarView;
		/**
		 * Thumbnail of the liked or commented object, loaded through ImageLoader with the shared
		 * displayOptions.
		 */
		public ImageView thumbView;
		/**
		 * Shown only on 12xx rows, always in the opposite state to contentView.
		 */
		public ImageView likeIcon;
        /**
         * Its visibility comes only from the user's verify string, inside each branch's user
         * block.
         */
        public ImageView badgeView;
	}

	/**
	 * Replaces the single listener. Passing null turns avatar taps into no-ops, because each
	 * handler checks for null before calling it.
	 */
	public void setListener(OnUserClickListener listener) {
		this.listener = listener;
	}

}
