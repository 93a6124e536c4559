package com.baozi.bangbangtang.main;

import android.support.v4.app.Fragment;

/**
 * 主界面Tab的Fragment基类，由MainTabController在切换Tab时调用
 */
public class BaseFragment extends Fragment {

    /**
     * 激活fragment，预加载ui和资源
     */
    public void activate() {
    }

    /**
     * 隐藏fragment，回收ui和资源
     */
    public void deactivate() {
    }

    /**
     * 首次显示时实际加载fragment
     */
    public void load() {
    }

    /**
     * fragment显示完成
     */
    public void onShown() {
    }

    /**
     * 再次点击当前Tab时刷新
     */
    public void refresh() {
    }
}
