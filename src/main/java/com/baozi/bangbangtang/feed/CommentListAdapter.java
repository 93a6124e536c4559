/*
 * Supplies a list view with comment rows, leaving out the first comment of the supplied list.
 * getCount and getItem both shift positions by one, and getView binds each shifted comment into a
 * recycled holder of avatar, nickname and content views. The content text comes from
 * buildContentSpan, which turns each "tag" text structure into a clickable colored span. Avatar
 * taps and tag taps go to the CommentActionListener given at construction.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {


	private List<Comment> comments;
	private Context context;
	private	CommentActionListener actionListener;

	private DisplayImageOptions displayOptions;

	public CommentListAdapter(Context context, List<Comment> comments, CommentActionListener actionListener) {
		this.actionListener = actionListener;
		this.context = context;
		this.comments = comments;
		this.displayOptions = BBTUtil.getMemoryAndDiskOptions();
	}

	/**
	 * Only swaps the reference; the list view is not refreshed until notifyDataSetChanged is
	 * called.
	 */
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public int getCount() {
		// Rows exclude the first comment, so a list of 5 gives 4 rows and lists of 0 or 1 give
		// none.
		return comments.size() == 1 || comments.size() == 0 ? 0 : comments.size() - 1;
	}

	public Object getItem(int position) {
		// Position 0 maps to the comment at index 1, matching the one-row shift in getCount.
		return position+1 <= comments.size() ? comments.get(position + 1) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Comment comment = (Comment) getItem(position);
		CommentViewHolder holder = null;
		// A row view is inflated only when there is none to recycle, and its child views are
		// cached in a holder stored as the view's tag.
		if (view == null) {
			view = LayoutInflater.from(AppContext.getInstance()
					.getApplicationContext()).inflate(
					R.layout.listitemview_bbtcomment_list, null);
			holder = new CommentViewHolder();
			holder.content = (TextView) view
					.findViewById(R.id.bbt_commentlist_textview_user);
			holder.avatar = (ImageView) view
					.findViewById(R.id.bbt_commentlist_user_touxiang);
			holder.name = (TextView) view
					.findViewById(R.id.bbt_commentlist_user_name);
			// LinkMovementMethod lets taps reach the ClickableSpans that buildContentSpan
			// attaches.
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());

			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}

		// Rows whose comment or user is null are returned untouched, so a recycled view keeps
		// whatever it showed before.
		if (comment != null && comment.user != null) {

			ImageLoader.getInstance().displayImage(comment.user.faceUrl, holder.avatar, displayOptions);
			holder.name.setText(comment.user.nick);
			holder.content.setText(comment.content);
			// This second setText replaces the plain text set just above with the spanned version.
			holder.content.setText(buildContentSpan("", comment.content, comment), TextView.BufferType.SPANNABLE);
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					actionListener.onUserClick(comment.user);
				}
			});
		}

		return view;
	}


	/**
	 * Returns title followed by content, with a colored clickable span over the title and one over
	 * each "tag" entry of comment.textStruct, which must be non-null. Tag positions are content
	 * offsets shifted by the title length and then passed through BBTUtil.adjustTextRange.
	 */
	private SpannableStringBuilder buildContentSpan(String title, String content, final Comment comment) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(title);
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				actionListener.onUserClick(comment.user);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(CommentListAdapter.this.context.getResources().getColor(R.color.bbt_color_font_333333));
				ds.setUnderlineText(false);
			}
		}, 0, title.length(), 0);

		ssb.append(content);
		int offset = title.length();  //如果有"名字："在前面，需要setSpan要偏移

		if (comment.textStruct.size() != 0) {
			for (int i = 0; i<comment.textStruct.size(); i++) {
				if (comment.textStruct.get(i).element.equals("tag")) {

					final TextStruct textStruct = comment.textStruct.get(i);

					int start = offset + comment.textStruct.get(i).offset;
					BBTUtil.TextRange2 textRange = BBTUtil.adjustTextRange(ssb.toString(), new BBTUtil.TextRange2(start, comment.textStruct.get(i).len));
					start = textRange.start;
					int end = textRange.start + textRange.count;
					// For content of length 10, an adjusted range of start 8 and count 4 gives end
					// 12, and 11 >= 10, so that tag is skipped rather than spanned past the text.
					if (end - 1 >= ssb.length()) { // 如果textStruct的文本超过ssb总长度
						continue;
					}

					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							if (actionListener != null) {
								actionListener.onTagClick(textStruct);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(CommentListAdapter.this.context.getResources().getColor(R.color.bbt_color_tag_color));
							ds.setUnderlineText(false);
						}
					}, start, end, 0);

				}
			}
		}
		return ssb;
	}

	class CommentViewHolder {
		public TextView content;
		public ImageView avatar;
		public TextView name;
	}

	// 点击事件回调接口
	public static abstract class CommentActionListener {
		/**
		 * The listener contract includes onCommentClick, but this adapter calls only onUserClick
		 * and onTagClick.
		 */
		public abstract void onCommentClick(Comment comment);
		public abstract void onTagClick(TextStruct textStruct);
		public abstract void onUserClick(User user);
	}
}
