/*
 * Binds feed items to list rows, each showing a look: its image sized to the screen width with
 * tappable points, the sender's info, a like button and count, a description with clickable tags,
 * up to three comments and a share button. getView reuses a holder cached on the row view and
 * clears the comment views added on earlier binds. It then wires every tap to the
 * FeedActionListener, passing the row position where the callback takes one. updateLikeState,
 * addComment and removeComment edit the FeedItem list in place, and only the two comment methods
 * refresh the list themselves. Sharing passes a screenshot, the sender's avatar bitmap and name to
 * other screens through static fields before calling onShare.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTCoverActivity;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedListAdapter extends BaseAdapter {


	/**
	 * Resources and new comment views use this application instance; the constructor's context
	 * argument is not stored.
	 */
	Context context = AppContext.getInstance();
	/**
	 * Replaced by a fresh map whenever setFeedItems swaps the list.
	 */
	HashMap<MsgPoint, PointPosition> pointPositions = new HashMap<MsgPoint, PointPosition>();
	FeedActionListener listener;
	private int contentWidth;
	List<FeedItem> feedItems;
	List<Pic> pics;


	private int sourceType;
	DisplayImageOptions displayOptions;

	private String productLinkText;

	ShareData shareData;

	public FeedListAdapter(Context context, int sourceType, List<FeedItem> feedItems, List<Pic> pics, FeedActionListener listener) {
		this.listener = listener;
		// Image width used for every look: the screen width less 20dp, so a 1080-pixel screen
		// gives 1020 when dpToPx(20) returns 60.
		this.contentWidth = this.context.getResources().getDisplayMetrics().widthPixels - BBTUtil.dpToPx(20.0F);
		this.feedItems = feedItems;
		this.pics = pics;
		this.sourceType = sourceType;
		this.displayOptions = BBTUtil.getMemoryAndDiskOptions();
		productLinkText = this.context.getResources().getString(R.string.text_usercenter_link_product);
	}

	/**
	 * The list view is not refreshed here; notifyDataSetChanged must follow for the rows to
	 * change.
	 */
	public void setFeedItems(List<FeedItem> feedItems) {
		pointPositions = new HashMap<MsgPoint, PointPosition>();
		this.feedItems = feedItems;
	}

	public int getCount() {
		return feedItems != null ? feedItems.size() : 0;
	}

	public Object getItem(int position) {
		return feedItems != null ? feedItems.get(position) : null;
	}

	public long getItemId(int position) {
		// Ids start at 1, so row 0 has id 1.
		return position + 1;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final FeedItem feedItem = (FeedItem) getItem(position);
		final FeedViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(
					AppContext.getInstance().getApplicationContext())
					.inflate(R.layout.listitemview_bbtfeed_list, null);

			viewHolder = new FeedViewHolder();
			viewHolder.pointContainer = (BBTPointContainerLayout) view
					.findViewById(R.id.bbt_feedlist_lookimage_view);
			viewHolder.likeCount = (TextView) view
					.findViewById(R.id.bbt_feedlist_textview_like);
			viewHolder.userInfoView = (BBTUserInfoView) view
					.findViewById(R.id.bbt_feedlist_view_userinfo);
            viewHolder.userInfoView.setOnClickUserInfoListener(new BBTUserInfoView.UserClickListener() {
                @Override
                public void onUserClick(User user) {
                    if (listener != null) {
                        listener.onUserClick(user);
                    }
                }
            });
			viewHolder.lookAreaContainer=(RelativeLayout) view.findViewById(R.id.bbt_feedlist_relativelayout_lookarea);
			viewHolder.likeIcon = (ImageView) view
					.findViewById(R.id.bbt_feedlist_imagebutton_like);
			viewHolder.descView = (TextView) view
					.findViewById(R.id.bbt_feedlist_textview_lookdesc);
			viewHolder.lookArea = (RelativeLayout) view
					.findViewById(R.id.bbt_feedlist_relativelayout_lookarea);
			viewHolder.shareButton = (ImageView) view
					.findViewById(R.id.share_look);
            viewHolder.moreCommentsButton = (TextView) view.findViewById(R.id.bbt_feedlist_comment_more);
			viewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.bbt_feedlist_comment_layout);
			// Uses the same view id as moreCommentsButton, so both fields point at one view: one
			// carries the click listener and the other the visibility.
			viewHolder.moreCommentsLabel = (TextView) view
					.findViewById(R.id.bbt_feedlist_comment_more);
			viewHolder.addCommentButton = (TextView) view.findViewById(R.id.bbt_feedlist_add_comment_btn);
			viewHolder.likeLayout =(LinearLayout) view.findViewById(R.id.bbt_feedlist_likelook_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (FeedViewHolder) view.getTag();

			// A recycled row starts with the more-comments label and the like count hidden; both
			// are shown again below only when the item has a look.
			viewHolder.moreCommentsLabel.setVisibility(View.GONE);
			viewHolder.likeCount.setVisibility(View.GONE);
		}

			// Comment views added by an earlier bind are collected first and removed afterwards,
			// because removing inside the index loop would shift later children and skip some.
			// Without this step comments would pile up on recycled rows.
			ArrayList<View> removeView = new ArrayList<View>();
			for (int i=0; i<viewHolder.commentLayout.getChildCount(); i++) {
				View vv = viewHolder.commentLayout.getChildAt(i);
				if (vv instanceof CommentTextView) {
					removeView.add(vv);
				}
			}
			for (View tt : removeView) {
				viewHolder.commentLayout.removeView(tt);
			}



		if (feedItem != null) {
			if (feedItem.look != null) {
				// listener must be non-null here, because this click calls it without a check.
				viewHolder.addCommentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onAddComment(feedItem.look.lookId, null, position);
					}
				});
			}



			// The listener is told first. The icon is then toggled locally, only when a non-empty
			// access token is stored, without waiting for the listener's result. The model's count
			// and relation change separately through updateLikeState.
			viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							if(null != listener ){
								listener.onLike(feedItem, position);
							}
							String accessToken = SettingsStore.getInstance().getAccessToken();
							if(null != accessToken && accessToken.length()>0){
								if (viewHolder.likeIcon.isSelected()) {
									viewHolder.likeIcon.setSelected(false);
									viewHolder.likeLayout.setSelected(false);
								} else {
									viewHolder.likeIcon.setSelected(true);
									viewHolder.likeLayout.setSelected(true);
								}
							}
                        }
                    });

            viewHolder.moreCommentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onMoreComments(feedItem);
                    }
                }
            });

			viewHolder.shareButton.setOnClickListener(new DebouncedClickListener() {
				@Override public void onDebouncedClick(View v) {
						if (feedItem.look == null) {
							return;
						}
						// The like bar is made invisible for the capture and the onShare call and
						// made visible again afterwards, so it is not drawn into the captured
						// bitmap if it lies inside lookAreaContainer.
						viewHolder.likeLayout.setVisibility(View.INVISIBLE);
						// Cleared before capturing so a throwing capture leaves null rather than
						// the previous share's bitmaps. feedItem.look is non-null here and its
						// sender must be non-null.
						BBTShareViewActivity.shareImage = null;
						BBTShareViewActivity.cachedBitmap = null;
						// A new ShareData is built on every share and kept in the field, replacing
						// the previous one.
						shareData = new ShareData();
						BBTShareViewActivity.shareImage = ScreenshotUtil.captureViewToBitmap(viewHolder.lookAreaContainer);
						BBTShareViewActivity.cachedBitmap=viewHolder.userInfoView.getImageBitmap();

						BBTCoverActivity.userName = feedItem.look.sender.nick;
						shareData.setShare_title(feedItem.look.sender.nick);
						shareData.setShare_text(feedItem.look.sender.nick);
						shareData.setShare_user_face(feedItem.look.sender.faceUrl);
						shareData.setWap_url(feedItem.shareUrl);
						shareData.setImage_url(feedItem.look.picUrl);
						shareData.w2hRatio=feedItem.look.w2hRatio;
						shareData.share_look_detail=feedItem.look;
						if(listener!=null){
							listener.onShare(shareData);
						}
						viewHolder.likeLayout.setVisibility(View.VISIBLE);
				}

			});

			if (feedItem.look != null) {
				// The height keeps the look's ratio at contentWidth, for example 1020 / 0.75 =
				// 1360 pixels; it is set on the point container only when a picUrl exists.
				int imageHeight1 = (int) (contentWidth / feedItem.look.w2hRatio);
				if (feedItem.look.picUrl != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pointContainer
							.getLayoutParams();
					layoutParams.height = imageHeight1;
					viewHolder.pointContainer.setLayoutParams(layoutParams);

					ImageHelper.displayImage(feedItem.look.picUrl,
							viewHolder.pointContainer.getMainImageView());
				}

				// Only likedRelation 1 selects the like views; both states are set explicitly
				// because a recycled row may hold the other one.
				if (feedItem.look.likedRelation == 1) {
					viewHolder.likeIcon.setSelected(true);
					viewHolder.likeLayout.setSelected(true);
				} else {
					viewHolder.likeIcon.setSelected(false);
					viewHolder.likeLayout.setSelected(false);
				}
					viewHolder.likeCount.setText(String.valueOf(feedItem.look.likedNum));
					viewHolder.likeCount.setVisibility(View.VISIBLE);

				if (feedItem.look.sender != null) {
					viewHolder.userInfoView.setData(feedItem.look.sender);
				}

				// lookDesc goes through the same tag-span builder as comments, with an empty
				// title.
				if (feedItem.look.lookDesc != null) {
					viewHolder.descView.setText(buildContentSpan("", feedItem.look.lookDesc.content, feedItem.look.lookDesc, null));
					viewHolder.descView .setMovementMethod(LinkMovementMethod.getInstance());
					viewHolder.descView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (null != listener ) {
								listener.onTextLongClick(feedItem.look.lookDesc.content);
							}
							return true;
						}
					});
					viewHolder.descView.setVisibility(View.VISIBLE);
					// The more-comments threshold is 4 with a description and 3 without, so
					// commentNum 4 shows the label only when there is no description.
					if(feedItem.look.commentNum>4) {
						viewHolder.moreCommentsLabel.setVisibility(View.VISIBLE);
					} else {
						viewHolder.moreCommentsLabel.setVisibility(View.GONE);
					}
				} else {
					viewHolder.descView.setText("");
					viewHolder.descView.setVisibility(View.GONE);
					if (feedItem.look.commentNum > 3) {
						viewHolder.moreCommentsLabel.setVisibility(View.VISIBLE);
					} else {
						viewHolder.moreCommentsLabel.setVisibility(View.GONE);
					}
				}

				if (feedItem.look.commentList != null) {
					// Lists of one or two comments are shown whole, and from three up only the
					// first three are shown. In both cases children are added from the highest
					// index down, so the comment at index 0, where addComment inserts, ends up
					// last in the layout.
					if (feedItem.look.commentList.size() > 0 && feedItem.look.commentList.size()<3) {
						for (int i=feedItem.look.commentList.size()-1; i>=0; i--) {
							final CommentTextView ctv = new CommentTextView(context);
							ctv.setData(feedItem.look.commentList.get(i));
							viewHolder.commentLayout.addView(ctv);
							final int index = i;
							// The long click reads the comment by its index in commentList at the
							// moment it fires, not the Comment bound here.
							ctv.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (listener != null) {
										listener.onTextLongClick(feedItem.look.commentList.get(index).content);
									}
									return true;
								}
							});
							// onUserClicked forwards the uid to onTextClick, and onCommentClicked
							// becomes onCommentReply with this row's position and the comment's
							// user.
							ctv.setListener(new CommentTextView.CommentClickListener() {
								@Override
								public void onUserClicked(String uid) {
									if (listener != null) {
										listener.onTextClick(uid);
									}
								}

								@Override
								public void onCommentClicked(Comment comment) {
									if (listener != null) {
										listener.onCommentReply(comment, position, comment.user);
									}
								}
							});
						}
					}
					// Same wiring as above, applied to indices 2, 1 and 0.
					if (feedItem.look.commentList.size() >= 3) {
						for (int i=2; i>=0; i--) {
							final CommentTextView ctv = new CommentTextView(context);
							ctv.setData(feedItem.look.commentList.get(i));
							viewHolder.commentLayout.addView(ctv);
							final int index = i;
							ctv.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (listener != null) {
										listener.onTextLongClick(feedItem.look.commentList.get(index).content);
									}
									return true;
								}
							});
							ctv.setListener(new CommentTextView.CommentClickListener() {
								@Override
								public void onUserClicked(String uid) {
									if (listener != null) {
										listener.onTextClick(uid);
									}
								}

								@Override
								public void onCommentClicked(Comment comment) {
									if (listener != null) {
										listener.onCommentReply(comment, position, comment.user);
									}
								}
							});
						}
					}
				}

				// Recomputes the same height as above for fitImageToRatio, which runs even when
				// picUrl is null.
				int imageHeight = (int) (contentWidth / feedItem.look.w2hRatio);
				viewHolder.pointContainer.fitImageToRatio(contentWidth,
						imageHeight, feedItem.look.w2hRatio);
				// Tag taps go to onPointClick with the tag's MsgPoint, and taps reported through
				// onPointTapped go to onImageClick with the whole feed item.
				viewHolder.pointContainer.setPointList(feedItem.look.pointList);
				viewHolder.pointContainer.setCanMoveTag(false);
				viewHolder.pointContainer
						.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
                            @Override
                            public void onTagTapped(BBTTagView tagView) {
                                if (null != listener && null != tagView) {
                                    listener.onPointClick(tagView.getMsgPoint());
                                }
                            }

                            @Override
							public void onPointTapped(int x, int y) {
								if (null != listener) {
									listener.onImageClick(feedItem);
								}
							}
						});

			}
		}
		return view;
	}

	/**
	 * Writes the new count and relation into the item's look without notifying the list, so the
	 * row shows them on its next bind; index must be in range and the item's look non-null. The
	 * two Log lines print the old and the new count.
	 */
	public void updateLikeState(int index, int num, int status) {

		if (feedItems != null) {
			Log.i("num1",feedItems.get(index).look.likedNum+"");
			Log.i("num2",num+"");
			feedItems.get(index).look.likedNum = num;
			feedItems.get(index).look.likedRelation = status;
		}
	}

	/**
	 * New comments go to index 0, which getView shows last among the visible ones; nothing changes
	 * when commentList is null.
	 */
	public void addComment(Comment comment, int index) {
		if (feedItems != null && feedItems.get(index) != null) {
			LookDetail look =  feedItems.get(index).look;
			if (look.commentList != null) {
				look.commentList.add(0, comment);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * List.remove(Object) drops the first element equal to comment. commentNum goes down by one
	 * but never below zero, and it decides when the more-comments label shows.
	 */
	public void removeComment(Comment comment, int index) {
		if (feedItems != null && feedItems.get(index) != null) {
			LookDetail look =  feedItems.get(index).look;
			if (look.commentList != null) {
				look.commentList.remove(comment);
				if (look.commentNum != 0) {
					look.commentNum --;
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Callbacks for the taps this adapter handles; the position arguments are row indices that can
	 * be passed back as index to updateLikeState, addComment and removeComment.
	 */
	public abstract static class FeedActionListener {
		public abstract void onMoreComments(FeedItem feedItem);

		public abstract void onUserClick(User user);

		public abstract void onTagClick(TextStruct textStruct);

		public abstract void onPointClick(MsgPoint msgPoint);

		public abstract void onImageClick(FeedItem feedItem);

		public abstract void onLike(FeedItem feedItem, int position);

		public abstract void onTextClick(String uid);

		public abstract void onCommentReply(Comment comment, int position, User user);

		public abstract void onPicClick(Pic pic);

		public abstract void onAddComment(String lookId, String targerId, int postion);

		public abstract void onShare(ShareData shareData);

		public abstract void onTextLongClick(String content);
	}

	class PointPosition {
		public int left;
		public int top;
		public int ratio;
	}

	class FeedViewHolder {
		public BBTPointContainerLayout pointContainer;
		public TextView likeCount;
		public BBTUserInfoView userInfoView;
		public ImageView likeIcon;
		public TextView descView;
		public RelativeLayout lookArea;
		public LinearLayout commentLayout;
		public RelativeLayout lookAreaContainer;
		public TextView moreCommentsButton;
		public ImageView shareButton;
		public TextView moreCommentsLabel;
		public TextView addCommentButton;
		public LinearLayout likeLayout;
	}

	/**
	 * Appends title and content into one builder. The title span ignores clicks, and a null or
	 * empty textStruct leaves the content plain. Each "tag" entry becomes a clickable span
	 * starting at its offset plus the title length, after BBTUtil.adjustTextRange.
	 */
	private SpannableStringBuilder buildContentSpan(String title, String content, final Comment comment, final User user) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(title);
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(FeedListAdapter.this.context.getResources().getColor(R.color.bbt_color_font_999999));
				ds.setUnderlineText(false);
			}
		}, 0, title.length(), 0);

		ssb.append(content);
		int offset = title.length();  //如果有"名字："在前面，需要setSpan要偏移

		if (comment.textStruct != null && comment.textStruct.size() != 0) {
			for (int i = 0; i<comment.textStruct.size(); i++) {
				if (comment.textStruct.get(i).element.equals("tag")) {

					final TextStruct textStruct = comment.textStruct.get(i);

					// With a five-character title, a tag at offset 3 would start at 8; the callers
					// here pass an empty title, so the shift is 0.
					int start = offset + comment.textStruct.get(i).offset;
					Log.d("ssb length", "="+ssb.length());
					BBTUtil.TextRange2 textRange = BBTUtil.adjustTextRange(ssb.toString(), new BBTUtil.TextRange2(start, comment.textStruct.get(i).len));
					start = textRange.start;
					int end = textRange.start + textRange.count;
					// A range whose last character would fall past the text is skipped, for
					// example end 12 on a 10-character builder.
					if (end - 1 >= ssb.length()) { // 如果textStruct的文本超过ssb总长度
						continue;
					}

					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							if (listener != null) {
								listener.onTagClick(textStruct);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(FeedListAdapter.this.context.getResources().getColor(R.color.bbt_color_tag_color));
							ds.setUnderlineText(false);
						}
					}, start, end, 0);

				}
			}
		}
		return ssb;
	}
}
