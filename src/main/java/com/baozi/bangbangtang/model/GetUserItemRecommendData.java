/*
 * Describes one item recommendation: its id, the sender, the user item, the note text, whether it
 * is a video, share strings, and an extra score with its message. Every field is plain public
 * data, with addScore defaulting to 0 and isVideo to false.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.model.basic.UserItemDetail;

import java.io.Serializable;

public class GetUserItemRecommendData implements Serializable {
    /**
     * 推荐信息id
     */
    public String recommendId;

    /**
     * 发送者信息
     */
    public User sender;

    /**
     * 单品信息
     */
    public UserItemDetail userItem;

    /**
     * 想说的话
     */
    public String describe;

    /**
     * 是否视频
     */
    public boolean isVideo;
    /**
     * 分享链接
     */
    public String shareUrl;
    /**
     * 分享成功提示信息
     */
    public String shareOnSuccess;

    /**
     * 附加积分提示信息
     */
    public String addScoreMsg;

    /**
     * 附加积分数
     */
    public int addScore;
}
