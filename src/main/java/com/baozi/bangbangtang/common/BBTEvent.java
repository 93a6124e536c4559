/*
 * Mutable message object that carries one EventType plus whichever payload fields the sender
 * chooses to fill. The setters and getters only store and return values; no check ties a field to
 * a particular type. Numeric fields default to 0, booleans to false and references to null, so a
 * receiver reading a field the sender never set gets those defaults.
 */
package com.baozi.bangbangtang.common;

import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.PostData;

public class BBTEvent {

    /**
     * Kinds of event a receiver can switch on; nothing in this class fixes which payload fields
     * each kind fills.
     */
    public enum EventType {
        login,// 登录
        logout,// 登出
        refresh,// 刷新列表
        mallHome, // 返回首页

        refreshOrder, // 刷新订单列表
        refreshFeed, // 刷新信息流列表
        refreshHomePage, // 刷新个人首页
        refreshItemBox, // 刷新宝贝列表
        deleteItemBox, // 删除宝贝
        refreshItemRecommend,// 刷新推荐

        WXPaySucceed, // 微信支付成功
        WXPayFailed, // 微信支付失败
        WXPayCanceled, // 微信支付取消
        WXLogin, // 微信登陆
        deleteRecommend, // 删除推荐
        finishConfirmActivity,// 关闭确认订单页面
        getMsgNum,// 新消息个数
        updateOrderSizeState,// 订单尺码状态更新
        updateFeedItemLikeRelation,
        updateFeedItemFlagState,
        updateFeedItemCommentNum,
        updateFeeditemLikeNum,
        postData,
        deteleItem,
        setPostData,
        setPostProgress,
        setPostState
    }

    /**
     * Stays null until setEventType is called, so an event built without a type reports none.
     */
    private EventType eventType;
    /**
     * position, count and progress are given 0 explicitly, the same value Java would assign
     * anyway.
     */
    private int position = 0;
    private int count = 0;
    private int progress = 0;
    private String message;
    private String nickname;
    private int pageIndex;
    /**
     * Stored by reference, not copied.
     */
    private ItemBoxDetail itemBoxDetail;
    private String avatarUrl;
    private int status;
    private String title;
    private String label;
    private int likeNum;
    private String subtitle;
    private String content;
    private String heading;
    private String footer;

    /**
     * Two independent flags; nothing in this class prevents both being true at once.
     */
    private boolean succeeded;
    private boolean cancelled;
    private int itemCount;
    private String orderId;

    /**
     * Stored by reference, not copied.
     */
    private PostData postData;
    /**
     * flagState and likeRelation are read back through isFlagged and isLiked, not through getters
     * named after the fields.
     */
    private boolean flagState;
    private boolean likeRelation;
    private int commentNum;
  public EventType getEventType() {
	  
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setItemBoxDetail(ItemBoxDetail itemBoxDetail) {
        this.itemBoxDetail = itemBoxDetail;
    }
    
    public ItemBoxDetail getItemBoxDetail(){
    	return itemBoxDetail;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeading() {
        return heading;
    }

    /**
     * heading and footer can only be set together; passing null for one of them clears it.
     */
    public void setHeadingAndFooter(String heading, String footer) {
        this.heading = heading;
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPostData(PostData postData) {
        this.postData = postData;
    }

    public PostData getPostData() {
        return postData;
    }

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getStatus() {
		return status;
	}

	public String getLabel() {
		return label;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getContent() {
		return content;
	}

	public void setFlagState(boolean flagState) {
		this.flagState = flagState;
	}

	public boolean isFlagged() {
		return flagState;
	}

	public void setLikeRelation(boolean likeRelation) {
		this.likeRelation = likeRelation;
	}

	public boolean isLiked() {
		return likeRelation;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentNum() {
		return commentNum;
	}
}
