/*
 * Runs a bottom tab bar. It tracks the selected tab and, for each tab, a fragment, a button, a
 * selected background and a normal background, all matched by list position. The constructor adds
 * and activates only the first fragment. onClick maps four button ids to selectTab, which builds
 * one fragment transaction that shows the chosen fragment and hides the one it replaces, swapping
 * their button backgrounds. getCurrentFragment reads the same currentIndex that selectTab updates.
 */
package com.baozi.bangbangtang.main;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.baozi.bangbangtang.R;

import java.util.ArrayList;

public class MainTabController implements View.OnClickListener {

	/** 当前选中Tab位置，以0开始 */
	private int currentIndex = 0;
	
	/** 总共Tab个数 ，1,2,3,4... */
	private int tabCount = 0; 
	
	/** 主界面各Tab对应的Fragment */
	private ArrayList<BaseFragment> fragments = null;

	/** 主界面底部TAB按钮 */
	private ArrayList<ImageButton> tabButtons = null;

	/** 被选择状态下Tab按钮对应的背景图片 */
	private ArrayList<Drawable> selectedDrawables = null;

	/** 正常状态下Tab按钮对应的背景图片 */
	private ArrayList<Drawable> normalDrawables = null;

	/** Fragment依赖的Activity */
	private FragmentActivity activity = null;

	/** 装载Fragment的ViewGroup的id */
	private int containerId;

	/**
	 * 创建Tab管理实例
	 * 
	 * @param activity Fragment依赖的Activity 
	 * @param containerId 装载Fragment的ViewGroup
	 * @param tabCount Tab总个数
	 * @param fragments 主界面各Tab对应的Fragment
	 * @param tabButtons 主界面底部TAB按钮
	 * @param selectedDrawables 被选择状态下Tab按钮对应的背景图片
	 * @param normalDrawables 正常状态下Tab按钮对应的背景图片
	 */
	public MainTabController(FragmentActivity activity, int containerId, int tabCount,
			ArrayList<BaseFragment> fragments, ArrayList<ImageButton> tabButtons,
			ArrayList<Drawable> selectedDrawables, ArrayList<Drawable> normalDrawables) {

		this.activity = activity;
		this.containerId = containerId;
		this.tabCount = tabCount;
		this.fragments = fragments;
		this.tabButtons = tabButtons;
		this.selectedDrawables = selectedDrawables;
		this.normalDrawables = normalDrawables;

		// Only tab 0 is added here. The other fragments are added the first time selectTab picks
		// them, which is why it checks isAdded.
		BaseFragment fragment = fragments.get(0);
		FragmentManager fManager = activity.getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		ft.add(containerId, fragment);
		ft.commit();
		fragment.activate();

		// currentIndex is still 0 at this point, so button 0 gets its selected background and
		// every other button its normal one.
		applyTabBackgrounds(currentIndex);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the four tab buttons matches no case and does nothing. Tab 4 maps to
		// index 3, so with fewer than four tabs that click is dropped by the range check in
		// selectTab.
		switch (v.getId()) {
			case R.id.bbt_tab_main_1:
				selectTab(0);
		        break;
		    case R.id.bbt_tab_main_2:
		    	selectTab(1);
		        break;
		    case R.id.bbt_tab_main_3:
		    	selectTab(2);
		    	break;
		    case R.id.bbt_tab_main_4:
		    	selectTab(3);
		    	break;
		}
	}

	/**
	 * 当前Tab对应的Fragment
	 */
	public BaseFragment getCurrentFragment() {
		
		// No range check here; this relies on fragments holding an entry at the index selectTab
		// last stored.
		return fragments.get(currentIndex);
	}

	/**
	 * 根据当前选中位置设置Tab按钮背景
	 */
	public void refreshTabBackgrounds() {
		// Gives the same backgrounds as applyTabBackgrounds(currentIndex): the selected drawable
		// at currentIndex and the normal drawable everywhere else.
		for (int i = 0; i < tabCount; i++) {
			ImageButton imgButton = (ImageButton) tabButtons.get(i);
			Drawable selectedDrawable = selectedDrawables.get(i);
			Drawable normalDrawable = normalDrawables.get(i);
			if (i == currentIndex) {
				imgButton.setBackground(selectedDrawable);
			} else {
				imgButton.setBackground(normalDrawable);
			}
		}
	}

	/**
	 * 在底部Tab按钮触发onClick()事件的响应函数
	 * 
	 * @param index 选中按钮的位置
	 */
	public void selectTab(int index) {

		// An out-of-range index is ignored. Choosing the tab that is already current opens no
		// transaction and only asks its fragment to refresh.
		if (index < 0 || index >= tabCount) {
			return;
		} else if (index == currentIndex) {
			// 如果point位置的tab已经是当前的tab，则通知fragment去刷新
			if (fragments.size() > currentIndex)
				fragments.get(currentIndex).refresh();
			return;
		}

		FragmentManager fManager = activity.getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();

		// Only the target tab and the previous tab change. For example, going from 0 to 2 selects
		// button 2 and shows fragment 2, resets button 0 and hides fragment 0, and leaves tabs 1
		// and 3 as they were.
		for (int i = 0; i < tabCount; i++) {
			ImageButton imgButton = (ImageButton) tabButtons.get(i);
			BaseFragment fragment = (BaseFragment) fragments.get(i);
			Drawable drawable = selectedDrawables.get(i);
			if (i == index) {
				imgButton.setBackground(drawable);

				// A fragment that was added earlier is reactivated and resumed by direct calls.
				// One that was never added joins the container in this transaction, and load()
				// runs before the commit.
				if (fragment.isAdded()) {
					// 激活fragment，预加载ui和资源
					fragment.activate();
					fragment.onResume();
				} else {
					ft.add(containerId, fragment);
					// 实际加载fragment
					fragment.load();
				}
				
				ft.show(fragment);
				// 完成fragment的显示后，告诉fragment当前fragment已经展现
				fragment.onShown();

			} else if (i == currentIndex) {
				Drawable normalDrawable = normalDrawables.get(i);
				imgButton.setBackground(normalDrawable);
				// 隐藏fragment，回收ui和资源
				fragment.onPause();
				fragment.deactivate();
				ft.hide(fragment);
			}
		}
		// Commits even if the activity has already saved its state, so this switch may not be
		// recorded in that saved state.
		ft.commitAllowingStateLoss();
		// Set only after the loop, because the loop needs the old value to find the tab it must
		// hide.
		currentIndex = index;
	}

	/**
	 * Called by the constructor to paint the first selection. It matches refreshTabBackgrounds but
	 * takes the index as an argument.
	 */
	private void applyTabBackgrounds(int targetCheckedIndex) {
		for (int i = 0; i < tabCount; i++) {
			ImageButton imgButton = (ImageButton) tabButtons.get(i);
			Drawable drawable = selectedDrawables.get(i);
			if (i == targetCheckedIndex) {
				imgButton.setBackground(drawable);
			} else {
				Drawable drawable2 = normalDrawables.get(i);
				imgButton.setBackground(drawable2);
			}
		}
	}
	
}
