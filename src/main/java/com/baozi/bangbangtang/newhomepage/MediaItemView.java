/*
 * Base view for media items that supplies no-op defaults for the visibility callbacks, stop and
 * mute, and for the playback queries. Subclasses override what they need, and any query they do
 * not override reports false.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 所有MediaItem类的基类
 */

public class MediaItemView extends LinearLayout {

    public MediaItemView(Context context) {
        super(context);
    }

    public MediaItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 当view可见时
     */
    public void onItemVisible(View view, int visibility) {
    }

    /**
     * 当当前页面不可见时
     */
    public void onItemHidden(View view, int visibility) {
    }

    /**
     * 停止当前所有操作
     */
    public void stop() {
    }

    /**
     * 是否可以准备
     */
    public boolean isReady() {
        // Default false means a plain item never reports itself as ready, playing or active.
        return false;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return false;
    }

    /**
     * 设置静音
     */
    public void setMute(boolean mute) {
    }

    /**
     * 获取当前页面的状态
     */
    public boolean getActiveState() {
        return false;
    }

}
