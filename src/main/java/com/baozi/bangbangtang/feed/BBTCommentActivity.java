/*
 * Shows a look's full comment thread in a pull-to-refresh list and lets the user post comments and
 * delete their own. onRefresh reloads the look detail, caches it in `look` and rebuilds `comments`
 * as the look's description followed by its first page of comments. onLoadMore asks for older
 * comments past the last shown comment's id and appends them, sending `look`'s id as the topic, so
 * it relies on an earlier refresh. Both loads finish by stopping the list's refresh and load-more
 * indicators, on success and on error. A refresh is requested on create, after a successful post
 * and after a successful delete.
 */
package com.baozi.bangbangtang.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetLook;
import com.baozi.bangbangtang.model.GetLookPrevComment;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BBTCommentActivity extends Activity implements XListView.XListViewListener {

	/**
	 * Extra key for the id of the look being shown; without it loadLookDetail sends no request at
	 * all.
	 */
	public final static String LOOK_ID_KEY = "lookId";

	/**
	 * onCreate reads the literal "flag", which equals this key; any non-empty value focuses the
	 * input box on open.
	 */
	public final static String FLAG_KEY = "flag";

	private String lookId;

	/**
	 * Last look detail from the server; null until the first refresh succeeds, so earlier
	 * load-more and send requests go out without a topicId.
	 */
	private GetLook look;

	private ShareData shareData;

	/**
	 * Page size for both loads; a first page shorter than this means nothing older remains, so
	 * load more is turned off.
	 */
	private int commentNum = 10;
	
	private BBTActionBar actionBar;

	private XListView listView;

	/**
	 * Backing list shared with the adapter: a refresh swaps in a new list, while load more appends
	 * to this one in place.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	private CommentListAdapter commentAdapter;

	private EditText inputEdit;

	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtcomment);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lookId = extras.getString(LOOK_ID_KEY);
		}
		
		actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_activity_comment);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.GONE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle("全部评论");
		actionBar.setBackButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
		actionBar.setRightButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		listView = (XListView) findViewById(R.id.bbt_comment_listview);
		// Pull-to-refresh reloads from scratch, and pull-up or auto load fetches older pages
		// through the listener callbacks below.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);

		sendButton = (Button) findViewById(R.id.bbt_comment_button_send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment(null);
			}

		});

		inputEdit = (EditText) findViewById(R.id.bbt_comment_edittext_input);
		// Returning false leaves the keyboard's action key to its default handling; comments are
		// sent only from the send button.
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}

		});
		
		// Opening with a flag focuses the input so the user can start typing a comment straight
		// away.
		if(extras != null && !TextUtils.isEmpty(extras.getString("flag"))){
			InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(inputEdit.getWindowToken(), 0);
			inputEdit.requestFocus();
		}
		
		commentAdapter = new CommentListAdapter(getApplicationContext(), comments, new CommentListAdapter.CommentActionListener(){

			@Override
			public void onUserClick(User user) {
				// Users without an id are ignored, because the profile screen is opened by the
				// "userid" extra.
				if (user != null && user.userId != null) {
					Intent intent = new Intent(
							BBTCommentActivity.this,
							BBTOtherUserCenterActivity.class);
					intent.putExtra("userid", user.userId);
					BBTCommentActivity.this.startActivity(intent);
				}
			}

			@Override
			public void onCommentClick(Comment comment) {
				// only the author of a comment may delete it
				if (comment != null && comment.user != null && comment.user.userId != null) {
					String myselfUserId = SettingsStore.getInstance().getUserId();
					if (comment.user.userId.equals(myselfUserId)) {
						confirmDelete(comment);
					}
				}
			}

			@Override
			public void onTagClick(TextStruct text) {
				if (text != null) {
					VcRouter.routeUrl(text.uri, BBTCommentActivity.this);
				}
			}
			
		});
		listView.setAdapter(commentAdapter);
		// First load; the list starts empty until the look detail arrives.
		listView.autoRefresh();

	}
	
	/**
	 * Posts lookId and commentNum, then rebuilds the list. For example, with commentNum 10 and 7
	 * comments returned, the list holds 8 entries (description first) and load more is disabled;
	 * with 10 returned it stays enabled.
	 */
	private void loadLookDetail() {
		if (lookId != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("lookId", lookId);
			params.put("commentNum", commentNum);
			JSONObject jsonObject = new JSONObject(params);
			HttpRequestManager.getInstance().postRequest(
					ApiUrls.getLookUrl(), jsonObject,
					new Response.Listener<BBTRespondData>() {

						@Override
						public void onResponse(BBTRespondData respondData) {
							look = GsonHelper.fromJson(respondData.data,
									GetLook.class);
							shareData = new ShareData();
							shareData.setShare_text(look.look.sender.nick);
							shareData.setShare_title(look.look.sender.nick);
							shareData.setWap_url(look.look.shareUrl);
							shareData.setImage_url(look.look.picUrl);
					
							// A new list replaces the old one, so refreshAdapter must point the
							// adapter at it again.
							comments = new ArrayList<Comment>();
							comments.add(look.look.lookDesc);
							comments.addAll(look.look.commentList);
							refreshAdapter();
							
							if (look.look.commentList.size() < commentNum) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							stopRefresh();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the current list is kept; only the indicators are
							// stopped.
							stopRefresh();
						}

					});
		}
	}
	
	/**
	 * The last shown comment's id is the paging boundary, so each page continues from where the
	 * list ends. With an empty list the boundary is an empty string.
	 */
	private void loadPrevComments() {
		String alertLongFeedBoundary = "";
		if (comments != null && comments.size() > 0) {
			Comment lastComment = comments.get(comments.size() - 1);
			alertLongFeedBoundary = lastComment.commentId;
		}
		
		Map<String, Object> params = new HashMap<String, Object>(3);
        if (look != null
				&& look.look != null
				&& look.look.lookId != null) {
            params.put("topicId", look.look.lookId);
        }

        params.put("boundaryId", alertLongFeedBoundary);
        params.put("num", commentNum);
        
        JSONObject jsonObject = new JSONObject(params);
        HttpRequestManager.getInstance().postRequest
                (
                        ApiUrls.getLookPrevCommentUrl(),
                        jsonObject,
                        new Response.Listener<BBTRespondData>() {
                            @Override
                            public void onResponse(BBTRespondData respond) {
                                // With no data, load more stays enabled so the user can retry.
                                if (respond.data != null) {
                                    GetLookPrevComment lookPrevComment = GsonHelper.fromJson(respond.data, GetLookPrevComment.class);
                                    appendComments(lookPrevComment.commentList);
                                    // The server's isEnd flag, not the page size, decides whether
                                    // older pages remain.
                                    if (lookPrevComment.isEnd) {
                                    	listView.setPullLoadEnable(false);
                                    } else {
                                    	listView.setPullLoadEnable(true);
                                    }
                                } else {
                                	listView.setPullLoadEnable(true);
                                }
                                stopRefresh();
                            }
                        }
                        , new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								stopRefresh();
							}
						});
	}

	/**
	 * Re-points the adapter at the current list because loadLookDetail replaces `comments` instead
	 * of mutating it.
	 */
	private void refreshAdapter() {
		if (commentAdapter != null) {
			commentAdapter.setComments(this.comments);
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Mutates the list the adapter already holds, so a notify is enough here without calling
	 * setComments.
	 */
	private void appendComments(List<Comment> moreComments) {
		this.comments.addAll(moreComments);
		commentAdapter.notifyDataSetChanged();
	}

	private void sendComment(Comment addComment) {
		String content = inputEdit.getText().toString();
		if (content != null && content.length() > 0) {
			// Newlines are stripped before the checks and the post, so "a\nb" is matched and sent
			// as "ab".
			content = content.replace("\n", "");
			
			// hidden command: switch between the test and production environment
			if(content.equals("wbczkswh")) {
				// This input is never posted; the toast reports the state after the toggle.
				DeviceInfo.toggleDebug();
				if (DeviceInfo.isDebugEnabled()) {
					Toast.makeText(AppContext.getInstance(), "切换环境为线下",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppContext.getInstance(), "切换环境为线上",
							Toast.LENGTH_SHORT).show();
				}
			// hidden command, debug builds only: enter a custom base url
			} else if(content.equals("wbczkslh") && DeviceInfo.isDebuggable()) {
				LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
				// Reuses the coupon-exchange layout and title only for their single text field.
				final View couponView = inflater.inflate(R.layout.view_coupon_exchange, null);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.text_usercenter_coupon_exchange));
				builder.setView(couponView);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EditText couponExchangeEditText = (EditText) couponView
										.findViewById(R.id.bbt_coupon_excahge_edittext);
								String base = couponExchangeEditText.getText().toString();

								// An empty entry changes nothing; otherwise the base URL is set
								// and the debug flag toggled.
								if (base.length() > 0) {
									ApiUrls.setBaseUrl(base);
									DeviceInfo.toggleDebug();
									if (DeviceInfo.isDebugEnabled()) {
										Toast.makeText(AppContext.getInstance(), "切换环境为六环线下",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(AppContext.getInstance(), "切换环境为六环线上",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}

				});
				builder.show();
			} else {
				// Disabled to block duplicate posts while the request runs. The error listener
				// enables it again, and so does the success listener when the response carries
				// data.
				sendButton.setEnabled(false);
				
		        Map<String, Object> params = new HashMap<String, Object>(4);
	        	if (look != null
	        			&& look.look != null
	        			&& look.look.lookId != null) {
	                // Without a loaded look, the comment is posted with no topicId.
	                params.put("topicId", look.look.lookId);
	            }
	            params.put("content", content);
		        JSONObject jsonObject = new JSONObject(params);
	            HttpRequestManager.getInstance().postRequest
	                    (
	                    		ApiUrls.getAddLookCommentUrl(),
	                            jsonObject,
	                            new Response.Listener<BBTRespondData>() {
	                                @Override
	                                public void onResponse(BBTRespondData respond) {
	                                    // On success the keyboard is hidden, the input cleared and
	                                    // the list reloaded so the new comment shows.
	                                    if (respond.data != null) {
	                                    	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                                		if (inputMethodManager != null)
	                                		    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	    	                                
	                                    	sendButton.setEnabled(true);
	                                    	inputEdit.clearFocus();
	                                    	inputEdit.setText("");
	                                    	
	                                    	listView.autoRefresh();
	                                    }
	                                }
	                            }
	                            , new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
	                                	// The typed text is cleared on failure as well, so it is
	                                	// not kept for a retry.
	                                	sendButton.setEnabled(true);
	                                	inputEdit.clearFocus();
	                                	inputEdit.setText("");
									}
	                            });
			}
		}
	}

	/**
	 * Only comments with a non-empty id are sent; on success the list is reloaded, and failures
	 * are dropped without feedback.
	 */
	private void deleteComment(Comment comment) {
		if (comment.commentId != null
				&& comment.commentId.length() != 0) {
			Map<String, Object> params = new HashMap<String, Object>(4);
			params.put("commentId", comment.commentId);
			JSONObject jsonObject = new JSONObject(params);
			HttpRequestManager.getInstance().postRequest(
					ApiUrls.getDeleteLookCommentUrl(), jsonObject,
					new Response.Listener<BBTRespondData>() {

						@Override
						public void onResponse(BBTRespondData respond) {
							if (respond.data != null) {
								listView.autoRefresh();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(
								VolleyError respond) {

						}

					});
		}
	}

	/**
	 * Reached only from onCommentClick for comments whose author matches the stored user id; the
	 * delete runs only after the positive button.
	 */
	private void confirmDelete(final Comment comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getApplicationContext().getString(R.string.text_comment_confirm_delete_title);
		String message = getApplicationContext().getString(R.string.text_comment_confirm_delete_content);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				getApplicationContext().getString(R.string.text_comment_confirm_delete_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteComment(comment);
					}

				});
		builder.setNegativeButton(
				getApplicationContext().getString(R.string.text_comment_confirm_delete_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Pull-to-refresh callback from XListView.
	 */
	@Override
	public void onRefresh() {
		loadLookDetail();
	}

	/**
	 * Load-more callback from XListView, fired by pull-up or auto load.
	 */
	@Override
	public void onLoadMore() {
		loadPrevComments();
	}
	
    /**
     * Stops both indicators because either load may be the one that just finished.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
	
}
