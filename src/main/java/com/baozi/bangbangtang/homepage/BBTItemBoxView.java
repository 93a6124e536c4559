/*
 * Renders one item-box feed card: the sender header, the box name, a tagged description, a grid of
 * items, counters and a comment preview. initView inflates the layout and caches the child views
 * once. setData is then called for each FeedItem to fill those views and attach new click
 * handlers. Most handlers forward to the ItemBoxListener given through setListener and check it
 * for null when the click happens. The share button does nothing until the grid adapter reports
 * that its images are ready; after that, a tap passes the loaded bitmaps along with the box.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTCommentView;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.ArrayList;
import java.util.Map;

public class BBTItemBoxView extends LinearLayout {

    /**
     * Kept for building the grid adapter and for resolving span colours in buildContent.
     */
    private Context context;

    private BBTNewUserHeaderView userHeaderView;
    private TextView nameText;
    private TextView tagText;
    private GridView itemGrid;
    private ImageView likeButton;

    private TextView itemNumText;
    private TextView commentNumText;
    private TextView likeNumText;

    private BBTCommentView commentView;

    /**
     * A new adapter is created on each setData call and bound to that box's item list.
     */
    private ItemBoxGridAdapter adapter;

    /**
     * Read when a click happens, so handlers attached earlier still reach a listener that is set
     * later.
     */
    private ItemBoxListener listener;

    public BBTItemBoxView(Context context) {
        super(context);
        initView(context);
    }

    public BBTItemBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTItemBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_item_box, this);

        userHeaderView = (BBTNewUserHeaderView) findViewById(R.id.bbt_item_box_user_view);
        nameText = (TextView) findViewById(R.id.bbt_item_box_name);
        tagText = (TextView) findViewById(R.id.bbt_item_box_tag);
        itemGrid = (GridView) findViewById(R.id.bbt_item_box_gridview);
        likeButton = (ImageView) findViewById(R.id.bbt_item_box_like_btn);

        itemNumText = (TextView) findViewById(R.id.bbt_item_box_item_num);
        likeNumText = (TextView) findViewById(R.id.bbt_item_box_like_num);
        commentNumText = (TextView) findViewById(R.id.bbt_item_box_comment_num);
        commentView = (BBTCommentView) findViewById(R.id.bbt_item_box_comment_layout);
        // The comment area starts empty until setData supplies a list.
        commentView.setComments(null, 0);
    }

    public void setListener(ItemBoxListener itemBoxListener) {
        this.listener = itemBoxListener;
    }

    /**
     * Rebinds the views from feedItem.itemBox and attaches the click listeners again, so a reused
     * view can show another card by calling this once more.
     */
    public void setData(final FeedItem feedItem) {

        if (feedItem != null && feedItem.itemBox != null) {
            final ItemBoxDetail itemBox = feedItem.itemBox;

            // A likedRelation of 0 leaves the button unselected; any other value shows it
            // selected.
            if(itemBox.likedRelation == 0){
                likeButton.setSelected(false);
            }else{
                likeButton.setSelected(true);
            }
            likeButton.bringToFront();
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is toggled on screen only when an access token exists, but the
                    // listener is called either way. It receives the likedRelation bound in
                    // setData, which this view does not update after a tap.
                    if(SettingsStore.getInstance().getAccessToken() != null) {
                        if (likeButton.isSelected()) {
                            likeButton.setSelected(false);
                        }else{
                            likeButton.setSelected(true);
                        }
                    }

                    if(listener != null) {
                        listener.onLikeClick(feedItem.itemBox.boxId, feedItem.itemBox.likedRelation);
                    }
                }
            });

            // The load-state callback is empty, so the header's loading outcome has no effect on
            // the card.
            userHeaderView.bindUser(itemBox.sender, new BBTNewUserHeaderView.LoadStateListener() {
                @Override
                public void onComplete(boolean isHeader) {

                }
            });
            userHeaderView.setRightButtonImage(R.drawable.ic_share_n);
            userHeaderView.setRightButton2Image(R.drawable.icon_mall_follow);

            userHeaderView.setRightButton1Listener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow taps and profile taps are both dropped when the box has no sender.
                    if(listener != null && itemBox.sender != null) {
                        listener.onFollowClick(itemBox.sender.userId);
                    }
                }
            });

            userHeaderView.setUserMainLayoutListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && itemBox.sender != null) {
                        listener.onUserClick(itemBox.sender);
                    }
                }
            });

            nameText.setText(itemBox.boxName);
            nameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBoxClick(itemBox);
                    }
                }
            });

            // The description is a Comment whose textStruct entries mark tag ranges. buildContent
            // is given an empty name prefix, and LinkMovementMethod is needed for the tag spans to
            // receive clicks.
            if (itemBox.describe != null && itemBox.describe.content != null) {
                tagText.setText(buildContent("", itemBox.describe.content, itemBox.describe, null));
                tagText.setMovementMethod(LinkMovementMethod.getInstance());
                tagText.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onTextLongClick(itemBox.describe.content);
                        }
                        // Returning true consumes the long press, so the text does not also handle
                        // it as a plain click.
                        return true;
                    }
                });
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setText(null);
                tagText.setVisibility(View.GONE);
            }

            // A missing list is replaced on the model itself, so the adapter and any later reads
            // see an empty list rather than null.
            if(itemBox.itemList == null) {
                itemBox.itemList = new ArrayList<Item>();
            }
            // Removes the previous card's share handler. A tap then does nothing until the new
            // adapter calls back with ready true, which installs a handler carrying that set of
            // bitmaps. A callback with ready false leaves the handler cleared.
            userHeaderView.setRightButtonListener((OnClickListener) null);
            adapter = new ItemBoxGridAdapter(context, itemBox.itemList);
            adapter.setListener(new ItemBoxGridAdapter.ImageLoadListener() {
                @Override
                public void onImagesLoaded(boolean ready, final Map<Integer, Bitmap> bitmaps) {
                    if(ready) {
                        userHeaderView.setRightButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(listener != null) {
                                    listener.onBoxImagesReady(itemBox, bitmaps);
                                }
                            }
                        });
                    }
                }
            });
            itemGrid.setAdapter(adapter);
            itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is resolved through the adapter, and a null item is
                    // ignored.
                    Item item = (Item) parent.getItemAtPosition(position);
                    if(listener != null && item != null) {
                        listener.onItemClick(item);
                    }
                }
            });

            itemNumText.setText("查看全部" + String.valueOf(itemBox.itemNum) + "件商品");
            // Tapping the "view all N items" count opens the box, the same as tapping the name.
            itemNumText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBoxClick(itemBox);
                    }
                }
            });
            commentNumText.setText(String.valueOf(itemBox.commentNum));
            likeNumText.setText(String.valueOf(itemBox.likedNum));

            // the description is counted as a comment, so leave it out of the count
            int skip = itemBox.commentNum;
            // Example: a commentNum of 3 with a description passes 2. With a commentNum of 0 the
            // guard keeps the value at 0 instead of -1.
            if(itemBox.describe != null && itemBox.describe.content != null && skip > 0) {
                skip = skip - 1;
            }
            commentView.setComments(itemBox.commentList, skip);
            commentView.setListener(new BBTCommentView.CommentListener() {
                @Override
                public void onViewAll() {
                    if(listener != null) {
                        listener.onBoxLongClick(itemBox);
                    }
                }

                @Override
                public void onUserClick(User user) {
                    if(listener != null) {
                        listener.onUserAvatarClick(user);
                    }
                }

                @Override
                public void onAddComment() {
                    if(listener != null) {
                        listener.onCommentsClick(itemBox);
                    }
                }

                @Override
                public void onCommentClick(User user, Comment comment) {
                    if(listener != null) {
                        listener.onCommentClick(user, comment);
                    }
                }

                @Override
                public void onCommentLongClick(String content) {
                    if(listener != null) {
                        listener.onTextLongClick(content);
                    }
                }
            });

        } else {
            // Only the comment area is cleared here; the header, texts, grid and counters keep
            // whatever an earlier call showed.
            commentView.setComments(null, 0);
        }
    }

    /**
     * Builds the name followed by the content, greys the name, and turns each textStruct entry
     * whose element is "tag" into a clickable, tag-coloured span. Offsets in textStruct are
     * relative to the content, so each is shifted by the name length before
     * BBTUtil.adjustTextRange maps it against the built text.
     */
    private SpannableStringBuilder buildContent(String name, String content, Comment comment, final User replyUser) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(name);
        ClickableSpan span0 = new ClickableSpan() {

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
        // With an empty name, this grey span covers no characters.
        spannableStringBuilder.setSpan(span0, 0, 0 + name.length(), 0);
        spannableStringBuilder.append(content);

        int startPos = 0 + name.length();
        if (comment.textStruct != null && comment.textStruct.size() != 0) {
            for (int i = 0; i < comment.textStruct.size(); i++) {
                if (comment.textStruct.get(i).element.equals("tag")) {
                    final TextStruct textStruct = comment.textStruct.get(i);
                    // Example: an empty name and an offset of 4 give realStart 4, while a name of
                    // "ab: " (4 characters) would give 8.
                    int realStart = startPos + comment.textStruct.get(i).offset;

                    BBTUtil.TextRange2 realRange =
                            BBTUtil.adjustTextRange(spannableStringBuilder.toString(), new BBTUtil.TextRange2(realStart, comment.textStruct.get(i).len));

                    int start = realRange.start;
                    int end = start + realRange.count;

                    // The span is added only when its end lies within the text. For example, a
                    // returned range with start 4 and count 4 on an 8-character text gives end 8
                    // and passes, since 7 < 8; a count of 5 would be skipped.
                    if (end - 1 < spannableStringBuilder.length()) {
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
                        spannableStringBuilder.setSpan(span, start, end, 0);
                    }

                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Every callback is abstract, so each implementer must supply all of them.
     */
    public static abstract class ItemBoxListener {
        public abstract void onBoxClick(ItemBoxDetail box);
        public abstract void onBoxLongClick(ItemBoxDetail box);
        public abstract void onItemClick(Item item);
        public abstract void onTextLongClick(String content);
        public abstract void onTagClick(TextStruct struct);
        public abstract void onCommentsClick(ItemBoxDetail box);
        public abstract void onUserAvatarClick(User user);
        public abstract void onBoxImagesReady(ItemBoxDetail box, Map<Integer, Bitmap> bitmaps);

        public abstract void onUserClick(User user);
        public abstract void onPicClick(Pic pic);
        public abstract void onPicLongClick(Pic pic);

        public abstract void onCommentClick(User user, Comment comment);

        public abstract void onFollowClick(String uid);

        public abstract void onLikeClick(String boxId, int likedRelation);

    }
}
