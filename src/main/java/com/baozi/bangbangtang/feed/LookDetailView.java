/*
 * Shows one look in detail: its image with tag points, a like toggle with count, a description
 * whose tag ranges are tappable, and a list of CommentTextView rows. The constructors inflate the
 * layout, then compute imageWidth and the image options that setData uses. setData rebuilds the
 * comment rows and rewires every click handler each time it runs. Each handler forwards to the
 * single LookDetailListener field, which is read at tap time, so the listener can be set after
 * setData. Comments are capped at three unless fullScreen is set or the more button is tapped.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LookDetailView extends LinearLayout{

	
	private BBTPointContainerLayout pointContainer;
	private ImageView likeIcon;
	private TextView likeCount;
	private TextView lookDesc;
	
	/**
	 * Target display width in pixels for the look image; fitImageToRatio derives the height from
	 * it.
	 */
	private int imageWidth;;
	private RelativeLayout lookArea;
	private LinearLayout commentLayout;
	private TextView commentMore;
	private LinearLayout likeLookLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout extraLayout;
	private ImageView placeholderImage;
	private Context context;
	private DisplayImageOptions displayOptions;
	
	private TextView addCommentButton;
	
	/**
	 * onLikeChanged carries no value; likeLookLayout has already been toggled when it fires, so
	 * its selected state is the new choice.
	 */
	public static interface LookDetailListener {
		public void onCommentClicked(Comment comment);
		public void onUserClicked(String userId);
		public void onTagClicked(TextStruct textStruct);
		public void onPointClicked(MsgPoint msgPoint);
		public void onAddCommentClicked();
		public void onLikeChanged();
		public void onMoreCommentsClicked();
	}
	private LookDetailListener listener;
	
	public LookDetailView(Context context) {
		super(context);
		this.context=context;
		initView(context);
		// Screen width minus a 20dp margin; for example, a 1080px screen where dpToPx(20) returns
		// 60 gives 1020.
		imageWidth=context.getResources().getDisplayMetrics().widthPixels-BBTUtil.dpToPx(20.0F);
		displayOptions=BBTUtil.getMemoryAndDiskOptions();
	
	}
	
	public LookDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
		 imageWidth=context.getResources().getDisplayMetrics().widthPixels-BBTUtil.dpToPx(20.0F);
		 displayOptions=BBTUtil.getMemoryAndDiskOptions();
	}
	
	public LookDetailView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
		 imageWidth=context.getResources().getDisplayMetrics().widthPixels-BBTUtil.dpToPx(20.0F);
		 displayOptions=BBTUtil.getMemoryAndDiskOptions();
		
	}
	
	/**
	 * Only finds views and sets the image corner radius; data and click handlers are applied later
	 * by setData.
	 */
	private void initView(final Context context){
		View.inflate(context, R.layout.view_look_detail_look, this);
		
		pointContainer = (BBTPointContainerLayout)findViewById(R.id.bbt_look_detail_lookimage_view);
		pointContainer.applyCornerRadius(10.0F, 10.0F, 10.0F, 10.0F);  
		
		likeCount=(TextView)findViewById(R.id.bbt_look_detail_textview_like);
		likeIcon=(ImageView)findViewById(R.id.bbt_look_detail_imagebutton_like);
		
		lookDesc=(TextView)findViewById(R.id.bbt_look_detail_textview_lookdesc);
		lookArea=(RelativeLayout)findViewById(R.id.bbt_look_detail_relativelayout_lookarea);
		commentLayout=(LinearLayout)findViewById(R.id.bbt_look_detail_comment_layout);
		commentMore=(TextView)findViewById(R.id.bbt_look_detail_comment_more);
		likeLookLayout=(LinearLayout)findViewById(R.id.bbt_look_detail_likelook_layout);
		aboutLayout=(RelativeLayout)findViewById(R.id.bbt_look_detail_about_layout);
		
		addCommentButton = (TextView)findViewById(R.id.bbt_look_detail_add_comment);
		
	}
	/**
	 * setData never changes this layout's visibility, so once shown it stays shown.
	 */
	public void showAboutLayout(){
		aboutLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * May be called again for new data: old comment rows are removed first, and each click
	 * listener is replaced rather than added. With a null lookDetail, only the old comment rows
	 * are cleared.
	 */
	public void setData(final LookDetail lookDetail,boolean fullScreen){
		// Rows are gathered first and removed afterwards, because removing inside the index loop
		// would shift later children down and skip them. Only CommentTextView children are
		// removed, so other children of commentLayout stay.
		ArrayList<View> views=	new ArrayList<View>();
		for(int i=0;i<commentLayout.getChildCount();i++)
		{
			View v=commentLayout.getChildAt(i);
			if(v instanceof CommentTextView)
				views.add(v);
		}
		for(View v:views)
		{
			commentLayout.removeView(v);
		}
		
		if (lookDetail != null) {
			
			
			if (lookDetail.picUrl != null) {
				ImageLoader.getInstance().displayImage(lookDetail.picUrl, pointContainer.getMainImageView(),displayOptions);
			}
			
			// Toggles the selected state locally before notifying, so the listener can read the
			// new state from likeLookLayout.
			likeLookLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(likeLookLayout.isSelected()){
						likeLookLayout.setSelected(false);
					}else{
						likeLookLayout.setSelected(true);
					}
					if(listener!=null){
						listener.onLikeChanged();
					}
					
				}
			});
			
			// Only likedRelation 1 counts as liked; any other value clears a selection left from
			// earlier data.
			if(lookDetail.likedRelation==1)
			{
				likeLookLayout.setSelected(true);
			}else{
				likeLookLayout.setSelected(false);
			}
			likeCount.setText(String.valueOf(lookDetail.likedNum));
			likeCount.setVisibility(View.VISIBLE);
			
			if(lookDetail.lookDesc!=null){
				// An empty name makes buildLookDescText start tag offsets at 0, so they index
				// straight into lookDesc.content.
				lookDesc.setText(buildLookDescText("", lookDetail.lookDesc.content, lookDetail.lookDesc));
				lookDesc.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// Rows are added from the highest index down, so the last entry of commentList ends up
			// at the top and entry 0 at the bottom. Outside full screen, one to three comments are
			// all shown. With more than three, only entries 2, 1 and 0 are shown and commentMore
			// is revealed. An empty list adds nothing.
			if(lookDetail.commentList!=null){
				if(!fullScreen){
					if(lookDetail.commentList.size() > 0&&lookDetail.commentList.size()<=3){
						for(int i = lookDetail.commentList.size()-1; i >=0 ; i--) {
							CommentTextView textView = new CommentTextView(context);
							textView.setData(lookDetail.commentList.get(i));
							commentLayout.addView(textView);
						    textView.setListener(new CommentTextView.CommentClickListener() {
								@Override
								public void onUserClicked(String userId) {
									if(listener!=null&&!TextUtils.isEmpty(userId))
									listener.onUserClicked(userId);
								}
								
								@Override
								public void onCommentClicked(Comment comment) {
									if(listener!=null){
										listener.onCommentClicked(comment);
									}
								}
							});	
						}
					}else if(lookDetail.commentList.size()>3)
					{
						for(int i =2;i>=0;i--){
							CommentTextView textView = new CommentTextView(context);
							textView.setData(lookDetail.commentList.get(i));
							commentLayout.addView(textView);
							textView.setListener(new CommentTextView.CommentClickListener() {
								@Override
								public void onUserClicked(String userId) {
									if(listener!=null&&!TextUtils.isEmpty(userId))
									listener.onUserClicked(userId);
								}
								
								@Override
								public void onCommentClicked(Comment comment) {
									if(listener!=null){
										listener.onCommentClicked(comment);
									}
								}
							});
							commentMore.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Full screen shows every comment and hides commentMore.
					for(int i =lookDetail.commentList.size()-1;i>=0;i--){
						CommentTextView textView = new CommentTextView(context);
						textView.setData(lookDetail.commentList.get(i));
						commentLayout.addView(textView);
						textView.setListener(new CommentTextView.CommentClickListener() {
							@Override
							public void onUserClicked(String userId) {
								if(listener!=null&&!TextUtils.isEmpty(userId))
								listener.onUserClicked(userId);
							}
							
							@Override
							public void onCommentClicked(Comment comment) {
								if(listener!=null){
									listener.onCommentClicked(comment);
								}
							}
						});
						commentMore.setVisibility(View.GONE);
					}
				}
				
			}
			// Rebuilds the rows from the full list, using the same clear-then-add steps as the
			// start of setData, then notifies the listener. A null commentList starts the loop at
			// -1, so no rows are added but the listener is still called.
			commentMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Replace the shown comments with the whole list
					ArrayList<View> views=	new ArrayList<View>();
					for(int i=0;i<commentLayout.getChildCount();i++)
					{
						View v1=commentLayout.getChildAt(i);
						if(v1 instanceof CommentTextView)
							views.add(v1);
					}
					for(View v1:views)
					{
						commentLayout.removeView(v1);
					}
					
					
							for(int i =(lookDetail.commentList==null?-1:lookDetail.commentList.size()-1);i>=0;i--){
								CommentTextView textView = new CommentTextView(context);
								textView.setData(lookDetail.commentList.get(i));
								commentLayout.addView(textView);
								textView.setListener(new CommentTextView.CommentClickListener() {
									@Override
									public void onUserClicked(String userId) {
										if(listener!=null&&!TextUtils.isEmpty(userId))
										listener.onUserClicked(userId);
									}
									
									@Override
									public void onCommentClicked(Comment comment) {
										if(listener!=null){
											listener.onCommentClicked(comment);
										}
									}
								});
								commentMore.setVisibility(View.GONE);
						}
				if(listener != null){
					listener.onMoreCommentsClicked();
				}
					
							
				}
			});
					
			
			
			// Height is imageWidth divided by the width-to-height ratio, truncated to int; for
			// example, imageWidth 1020 and w2hRatio 1.5 give 680.
			pointContainer.fitImageToRatio(imageWidth, (int)(imageWidth/lookDetail.w2hRatio), lookDetail.w2hRatio);
			pointContainer.setPointList(lookDetail.pointList);
			pointContainer.setCanMoveTag(false);
			// Only tag taps are forwarded, as the MsgPoint held by the tapped tag; bare point taps
			// do nothing here.
			pointContainer.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
				@Override
				public void onTagTapped(BBTTagView tagView) {
					if(listener != null && tagView != null) {
						listener.onPointClicked(tagView.getMsgPoint());
					}
				}
				@Override
				public void onPointTapped(int x, int y) {
				}
			});
			
			addCommentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onAddCommentClicked();
					}
				}
			});
		}
	}
	
	public BBTPointContainerLayout getmPointLayout(){
		return pointContainer;
	}
	
	/**
	 * Builds an optional name span, then the content, with a ClickableSpan for each textStruct
	 * entry whose element is "tag". The name span is skipped when userName is empty, which is what
	 * setData passes.
	 */
	private SpannableStringBuilder buildLookDescText(String userName,String commentText,final Comment comment){
		SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
		spanableInfo.append(userName);
		if(userName.length() > 0){
			spanableInfo.setSpan(new ClickableSpan() {
			    @Override
			    public void onClick(View widget) {

			    }
			    @Override
			    public void updateDrawState(TextPaint ds) {
			        super.updateDrawState(ds);
			        ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
			        ds.setUnderlineText(false);
			    }
			}, 0, userName.length(), 0);
		}
		spanableInfo.append(commentText);
		int index = 0 + userName.length();
		// Make every "tag" element of the text clickable
		if(comment!=null&&comment.textStruct!=null&&comment.textStruct.size()!=0)
		{
			for(int i=0;i<comment.textStruct.size();i++)
			{
			 if(comment.textStruct.get(i).element.equals("tag"))
			 {
				 // Held in a final local so each span's click handler reports its own entry.
				 final TextStruct tag=comment.textStruct.get(i);
				 // offset counts from the start of the content, so it is shifted by the name
				 // length; BBTUtil.adjustTextRange then gives the range that is actually spanned.
				 int start=index+comment.textStruct.get(i).offset;
				 BBTUtil.TextRange range=	BBTUtil.adjustTextRange(spanableInfo.toString(), new BBTUtil.TextRange( start,comment.textStruct.get(i).len));

				int iStart = range.start;
				int iEnd = iStart + range.count;
			    // Ranges ending past the text are skipped. With a text length of 10, start 6 and
			    // count 4 give an end of 10 and are spanned, while count 5 gives 11 and is not.
			    if(iEnd-1<spanableInfo.length())
				 spanableInfo.setSpan(new ClickableSpan() {
					    @Override
					    public void onClick(View widget) {
					        if(listener != null){
					        	listener.onTagClicked(tag);
					        }
					    }
					    @Override
					    public void updateDrawState(TextPaint ds) {
					        super.updateDrawState(ds);
					        ds.setColor(context.getResources().getColor(R.color.bbt_color_tag_color));
					        ds.setUnderlineText(false);
					    }
					}, iStart, iEnd, 0);
			    
			 }	
			}
	  }
		return spanableInfo;
	}
	
	/**
	 * Lets callers hide or show the like control; setData does not touch its visibility.
	 */
	public void setlikelooklayoutVisibility(int visibility){
		 likeLookLayout.setVisibility(visibility);
	}
	
	public void setOnClickLookDetailListener(LookDetailListener listener){
		this.listener = listener;
	}
	
}
