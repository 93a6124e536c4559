/*
 * Fills a feed card for one item recommendation. init inflates the layout once and wires touch
 * tracking on the picture strip. setData is then called for each FeedItem and rebinds the views
 * and click listeners from its ItemRecommendDetail. Every user action goes to the one
 * ItemRecommendListener set through setListener, and the listeners created in setData read that
 * field when they are clicked, not when they are bound. buildDescribeText builds the description:
 * it lays clickable tag spans from the describe comment's text structures over the text and
 * appends brand, age and category hashtags. The adapter built in setData is kept so that
 * playPicAnimation and stopPicAnimation can pass scroll start and end to it.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTCommentView;
import com.baozi.bangbangtang.common.view.BBTCropHorizonVideoView;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.ArrayList;
import java.util.List;

public class BBTItemRecommendView extends LinearLayout {
	private Context context;
	private TextView describeView;
	private HorizontalListView picListView;
	private TextView itemNumView;
	private TextView likeNumView;
	private TextView commentNumView;
	private BBTCommentView commentView;
	/**
	 * Position of the latest ACTION_DOWN on the picture list. Only the X value is compared against
	 * later moves.
	 */
	private float touchStartX;
	private float touchStartY;
	private BBTNewUserHeaderView userHeader;
    /**
     * Adapter for the current card's picture strip, or null when the last bind had no usable
     * pictures. The animation methods check for null before using it.
     */
    private PicVideoAdapter picAdapter;

	private int unusedCount = 0;
    /**
     * Hashtag fragments that each setData rebuilds. They are reset at the start of every bind so a
     * previous item's brand, age or category cannot carry into the next card.
     */
    private String brandTag = "";
    private String categoryTag = "";
    private String ageTag = "";
    private String tagsText = "";
	/**
	 * Receives every user action from the card. It may be null, and each callback checks it before
	 * calling.
	 */
	private ItemRecommendListener listener;
	private ImageView likeButton;
	BBTCropHorizonVideoView videoView;

	public BBTItemRecommendView(Context context) {
		super(context);
		init(context);
	}

	public BBTItemRecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BBTItemRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_item_recommend, this);
		userHeader = (BBTNewUserHeaderView) findViewById(R.id.bbt_item_recommend_user);
		describeView = (TextView) findViewById(R.id.bbt_item_recommend_describe);
		picListView = (HorizontalListView) findViewById(R.id.bbt_item_recommend_listview);
		// Returns false so the list still receives the event and scrolls. A horizontal drag of
		// more than 20 px reports onTouchScroll(true) on every move past the threshold, and
		// lifting the finger or a cancelled gesture reports false.
		picListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					touchStartX = event.getX();
					touchStartY = event.getY();
				}
				if (action == MotionEvent.ACTION_MOVE ){
					if (Math.abs(event.getX() - touchStartX) > 20) {
						if (listener != null) {
							listener.onTouchScroll(true);
						}
						
					}
				}
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					if (listener != null) {
						listener.onTouchScroll(false);
					}
				}
				return false;
			}
		});
		likeButton = (ImageView) findViewById(R.id.bbt_item_recommend_like_btn);
		itemNumView = (TextView) findViewById(R.id.bbt_item_recommend_item_num);
		likeNumView = (TextView) findViewById(R.id.bbt_item_recommend_like_num);
		commentNumView = (TextView) findViewById(R.id.bbt_item_recommend_comment_num);

		commentView = (BBTCommentView) findViewById(R.id.bbt_item_recommend_comment_view);
		// The comment area starts empty until setData supplies comments.
		commentView.setComments(null, 0);
	}

	/**
	 * Binds one card. With no feed item or no recommendation, only the comment area is cleared and
	 * the other views keep their previous content. Otherwise the text, counts, comments, pictures
	 * and like state are all replaced, in that order.
	 */
	public void setData(final FeedItem feedItem) {
		if (feedItem == null || feedItem.itemRecommend == null) {
			commentView.setComments(null, 0);
			return;
		}
		// The reset matters for type 1 items. They never assign tagsText, so without it they would
		// show the tag line left by an earlier type 0 item.
		brandTag = "";
	    categoryTag = "";
	    ageTag = "";
	    tagsText = "";
		final ItemRecommendDetail itemRecommend = feedItem.itemRecommend;
		likeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an access token the button is not toggled locally, but the listener is
				// still called. It receives the recommendation id and the likedRelation value from
				// the bind, not the toggled state.
				if (SettingsStore.getInstance().getAccessToken() != null) {
					if (likeButton.isSelected()) {
						likeButton.setSelected(false);
					} else {
						likeButton.setSelected(true);
					}
				}
				if (listener != null) {
					listener.onLikeClick(likeButton, feedItem.itemRecommend.recommendId, feedItem.itemRecommend.likedRelation);
				}
			}
		});
		// Moves the button to the end of its parent's child order so it draws above overlapping
		// siblings.
		likeButton.bringToFront();
		if (itemRecommend.sender != null) {
			userHeader.bindUser(itemRecommend.sender, new BBTNewUserHeaderView.LoadStateListener() {

				@Override
				public void onComplete(boolean isSuccess) {

				}
			});
			userHeader.setRightButtonImage(R.drawable.ic_share_n);
			// The first right button reports the sender's user id through onTextClick.
			userHeader.setRightButton1Listener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTextClick(itemRecommend.sender.userId);
					}
				}
			});
			userHeader.setRightButton2Image(R.drawable.icon_mall_follow);;
			userHeader.setUserMainLayoutListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAvatarClick(itemRecommend.sender);
					}
				}
			});
		}
		
		// For type 0, the tags go on their own line under the description. Example: brand "A", age
		// "3" and category names "X" and "Y" give "#A#" + " #3#" + " #X Y#" = "#A# #3# #X Y#".
		if (itemRecommend.itemType == 0 && itemRecommend.userItem != null) {
            if (itemRecommend.userItem.brand != null && !TextUtils.isEmpty(itemRecommend.userItem.brand.name)) {
                brandTag = "#" + itemRecommend.userItem.brand.name + "#";
            }
            // The category tag appears only when both the level 1 and level 2 names are non-empty.
            if (itemRecommend.userItem.categoryL2 != null && !TextUtils.isEmpty(itemRecommend.userItem.categoryL2.categoryNameL1) && !TextUtils.isEmpty(itemRecommend.userItem.categoryL2.categoryNameL2)) {
                categoryTag = " #" + itemRecommend.userItem.categoryL2.categoryNameL1 + " " + itemRecommend.userItem.categoryL2.categoryNameL2 + "#";
            }
            if (!TextUtils.isEmpty(itemRecommend.userItem.age)) {
                ageTag = " #" + itemRecommend.userItem.age + "#";
            }
            tagsText = brandTag + ageTag + categoryTag;
			if (itemRecommend.describe != null) {
				describeView.setText(buildDescribeText("", itemRecommend.describe.content != null ? itemRecommend.describe.content : "", itemRecommend.describe, tagsText));
			} else {
				describeView.setText(buildDescribeText("", "", null, tagsText));
			}
		} else if (itemRecommend.itemType == 1 && itemRecommend.item != null) {
            // For type 1, only the brand tag is used, and it is joined directly onto the end of
            // the description text. tagsText stays empty, so no extra line is added.
            if (itemRecommend.item.brand != null && !TextUtils.isEmpty(itemRecommend.item.brand.name)) {
                brandTag = "#" + itemRecommend.item.brand.name + "#";
            }
			if (itemRecommend.describe != null) {
				describeView.setText(buildDescribeText("", (itemRecommend.describe.content != null ? itemRecommend.describe.content : "") + brandTag, itemRecommend.describe, tagsText));
			} else {
				describeView.setText(buildDescribeText("", brandTag, null, tagsText));
			}
		}
		
		// The description view is hidden whenever the built text is empty.
		if (!TextUtils.isEmpty(describeView.getText().toString())) {
			describeView.setVisibility(View.VISIBLE);
		} else {
			describeView.setVisibility(View.GONE);
		}
		// LinkMovementMethod is needed for the ClickableSpan tags to receive taps.
		describeView.setMovementMethod(LinkMovementMethod.getInstance());

		describeView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onDescribeLongPress(describeView.getText().toString());
				}
				// Returning true consumes the long press.
				return true;
			}
		});
		commentNumView.setText(String.valueOf(itemRecommend.commentNum));
		likeNumView.setText(String.valueOf(itemRecommend.likedNum));
		itemNumView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemNumClick();
				}
			}
		});
		if (itemRecommend.commentList != null) {
			int commentNum = itemRecommend.commentNum;
			// When a description is present, the count given to the comment view is one less. For
			// example, 5 becomes 4, while 0 stays 0 and never goes negative.
			if (itemRecommend.describe != null && itemRecommend.describe.content != null && commentNum > 0) {
				commentNum --;
			}
			commentView.setComments(itemRecommend.commentList, commentNum);
		} else {
			commentView.setComments(null, 0);
		}
		
		commentView.setListener(new BBTCommentView.CommentListener() {
			@Override
			public void onViewAll() {
				if (listener != null) {
					listener.onCommentAreaClick(itemRecommend);
				}
			}
			@Override
			public void onUserClick(User user) {
				if (listener != null) {
					listener.onReplyUser(user);
				}
			}

			@Override
			public void onAddComment() {
				if (listener != null) {
					listener.onCommentAction(itemRecommend);
				}

			}

			@Override
			public void onCommentClick(User user, Comment comment) {
				if (listener != null) {
					listener.onCommentReplyClick(user, comment);
				}
			}

            @Override
            public void onCommentLongClick(String text) {
                if (listener != null) {
                    listener.onDescribeLongPress(text);
                }
            }
		});

		// Set to a no-op first, so the share button does nothing until this card's images report a
		// successful load. The callback below replaces it only when success is true.
		userHeader.setRightButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if (itemRecommend.picList != null && ((itemRecommend.itemType == 0 && itemRecommend.userItem != null) || (itemRecommend.itemType == 1 && itemRecommend.item != null))) {
		    // Picture URLs in picList order. The item click listener below captures this list.
		    final List<String> picUrls = new ArrayList<String>();
			for (Pic pic : itemRecommend.picList) {
				picUrls.add(pic.picUrl);
			}
			if (itemRecommend.itemType == 0 && itemRecommend.userItem != null) {
			    // The mode argument and the price follow itemType: buyPrice for a user item and
			    // sellPrice for a catalogue item.
			    picAdapter = new PicVideoAdapter(context, itemRecommend.picList, itemRecommend.video, 0, itemRecommend.userItem.buyPrice, itemRecommend.activityPicList);
			} else if (itemRecommend.itemType == 1 && itemRecommend.item != null) {
                picAdapter = new PicVideoAdapter(context, itemRecommend.picList, itemRecommend.video, 1, itemRecommend.item.sellPrice, itemRecommend.activityPicList);
			}
            picListView.setAdapter(picAdapter);

            picAdapter.setListener(new PicVideoAdapter.ImageListener() {

                @Override
                public void onImagesLoaded(boolean success, final List<Bitmap> bitmaps, final String title) {
                    if (success) {
                        userHeader.setRightButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPicListClick(itemRecommend, bitmaps, title);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onVideoClick(Video video) {

                }

            });

			// With a video, position 0 opens the pictures for type 0 or the item for type 1.
			// Position 1 reports the video only while the adapter says it is playing, and other
			// positions do nothing. Without a video, type 0 passes the position through unchanged.
			// Type 1 treats position 0 as the item and shifts the remaining positions down by one.
			picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        if (itemRecommend.video != null) {
                            if (position == 0) {
                                if (itemRecommend.itemType == 0) {
                                    listener.onPicUrlsClick(picUrls, position);
                                } else {
                                    listener.onItemClick(itemRecommend.item);
                                }
                            } else if (position == 1) {
                                if (picAdapter.isVideoPlaying()) {
                                    listener.onVideoClick(itemRecommend.video);
                                }
                            }
                        } else {
                            Item item = itemRecommend.item;
                            if (itemRecommend.itemType == 0) {
                                listener.onPicUrlsClick(picUrls, position);
                            } else {
                                if (position == 0) {
                                    listener.onItemClick(item);
                                } else {
                                    // The first URL belongs to the item cell, so it is dropped.
                                    // Example: URLs [a, b, c] and position 2 give [b, c] with
                                    // index 1, which is c.
                                    List<String> goodPicUrls = new ArrayList<String>();
                                    goodPicUrls.addAll(picUrls);
                                    goodPicUrls.remove(0);
                                    listener.onPicUrlsClick(goodPicUrls, position - 1);
                                }
                            }
                        }
                    }
                }
            });
		} else {
			// No picture list, or no item for its type: the previous item's cells are dropped.
			picAdapter = null;
			picListView.setAdapter(null);
		}
		
		// The selected state always comes from likedRelation, replacing any local toggle left from
		// an earlier bind of this view.
		if (itemRecommend.likedRelation == 0) {
			likeButton.setSelected(false);
		} else {
			likeButton.setSelected(true);
		}
	}

	/**
	 * Passes scroll start to the adapter, and does nothing when no picture strip is bound.
	 */
	public void playPicAnimation(View containerView, int position) {
	    if (picAdapter != null) {
	        picAdapter.onScrollStart(containerView, position);
	    }
	}

    /**
     * Passes scroll end to the adapter under the same null check.
     */
    public void stopPicAnimation(View containerView, int position) {
        if (picAdapter != null) {
            picAdapter.onScrollEnd(containerView, position);
        }
    }

	public void setListener(ItemRecommendListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for every action the card reports. Because it is an abstract class, an
	 * implementation must override each method.
	 */
	public abstract static class  ItemRecommendListener {
		public abstract void onTagClick(TextStruct textStruct);

		public abstract void onItemNumClick();

		public abstract void onLikeClick(ImageView button, String recommendId, int isLiked);

		public abstract void onItemClick(Item item);

		public abstract void onCommentAreaClick(ItemRecommendDetail item);

		public abstract void onPicListClick(ItemRecommendDetail item, List<Bitmap> bitmaps, String title);

		public abstract void onPicUrlsClick(List<String> urls, int position);

		public abstract void onPicSelected(Pic pic);

		public abstract void onTextClick(String text);

		public abstract void onAvatarClick(User sender);

		public abstract void onCommentReplyClick(User sender, Comment comment);

		public abstract void onVideoClick(Video video);

		public abstract void onVideoStateChanged(Video video, boolean isVideoPlaying);

		public abstract void onTouchScroll(boolean b);

		public abstract void onCommentClick();

		public abstract void onCommentAction(ItemRecommendDetail item);

		public abstract void onPicLongClick(Pic pic);

		public abstract void onDescribeLongPress(String content);

		public abstract void onReplyUser(User user);
	}

	/**
	 * Builds pre followed by text, with pre coloured grey. Each "tag" element of content's
	 * textStruct becomes a clickable span, and tagText is appended on a new line. Each range is
	 * passed through BBTUtil.adjustTextRange against the whole string. A span is set only when its
	 * end is at most the current length.
	 */
	private SpannableStringBuilder buildDescribeText(String pre, String text, Comment content, String tagText) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(pre);

		ClickableSpan span2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
				ds.setUnderlineText(false);
			}
		};

		sb.setSpan(span2, 0, 0 + pre.length(), 0);
		sb.append(text);
		// Text structure offsets count from the start of text, so pre's length is added. For
		// example, pre "ab" with offset 3 and len 2 starts at 5 before adjustment.
		int offset = 0 + pre.length();
		if (content != null) {
			if (content.textStruct != null && content.textStruct.size() != 0) {
				for (int i = 0; i < content.textStruct.size(); i++) {
					// Only elements marked "tag" become clickable; every other element stays plain
					// text.
					if (content.textStruct.get(i).element.equals("tag")) {
						final TextStruct textStruct = content.textStruct.get(i);
						int textOffset = offset + content.textStruct.get(i).offset;
						BBTUtil.TextRange2 range = BBTUtil.adjustTextRange(sb.toString(), new BBTUtil.TextRange2(textOffset, content.textStruct.get(i).len));
						textOffset = range.start;
						int textEnd = range.start + range.count;
						if (textEnd - 1 < sb.length()) {
							ClickableSpan span = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									if (listener != null) {
										listener.onTagClick(textStruct);
									}
								}
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(context.getResources().getColor(R.color.bbt_color_tag_color));
									ds.setUnderlineText(false);
								}
							};
							sb.setSpan(span, textOffset, textEnd, 0);
						}
					}
				}
			}
		}
        // This is appended after all spans are set, so tag offsets only ever refer to pre plus
        // text.
        if (!TextUtils.isEmpty(tagText)) {
            sb.append("\n" + tagText);
        }
		return sb;
	}
}
