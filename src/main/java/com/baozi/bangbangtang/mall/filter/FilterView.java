/*
 * Presents a full-screen filter popup listing selector groups, and returns the chosen selectors
 * and group expansion state on confirm. The static show builds a new FilterView and fills its
 * FilterGroupAdapter with groups, which are either given or loaded by category or tag, along with
 * expansion and selection state. It then wraps the view in a PopupWindow. The static fields hold
 * the current popup and view until dismiss clears them. Confirm reports state through
 * FilterConfirmListener without closing the popup, while the close button calls the static
 * dismiss.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.GroupSelectorRepository;
import com.baozi.bangbangtang.model.GetGroupSelector;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.model.basic.SelectorGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterView extends LinearLayout {

    /**
     * Static so the close button and callers can dismiss whichever popup show last opened. It and
     * instance are set together in show and cleared together in dismiss.
     */
    private static PopupWindow popupWindow;
    /**
     * The most recently shown view. The asynchronous loaders compare against it to drop results
     * that arrive after dismiss or after a newer show.
     */
    private static FilterView instance;

    private Context context;

    private BBTActionBar actionBar;
    private ListView listView;
    private Button confirmButton;
    private Button cancelAllButton;

    private FilterGroupAdapter adapter;

    private FilterConfirmListener listener;

    public FilterView(Context context) {
        super(context);
        initView(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_brandtag_filter, this);

        actionBar = (BBTActionBar) this.findViewById(R.id.bbt_brandtag_filter_actionbar);
        actionBar.setBackButtonImageVisible(INVISIBLE);
        actionBar.setBackBtnText(context.getResources().getString(R.string.bbt_close));
        actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // A static call, so it closes the currently tracked popup, which is this one
                // unless show has since opened another.
                dismiss();
            }
        });
        actionBar.setTitleVisible(BBTActionBar.VISIBLE);
        actionBar.setTopTitle(context.getResources().getString(R.string.text_tag_selector_header_shaixuan));
        actionBar.setRightButtonVisible(INVISIBLE);

        listView = (ListView) this.findViewById(R.id.bbt_brandtag_filter_listview);

        confirmButton = (Button) this.findViewById(R.id.bbt_brandtag_filter_confirm_btn);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // Confirm passes a fresh list copy of the selected selectors, and the popup
                    // stays open.
                    listener.onConfirm(getSelectedSelectors(), getExpandedGroupDict());
                }
            }
        });

        cancelAllButton = (Button) this.findViewById(R.id.bbt_brandtag_filter_cancel_all_btn);
        cancelAllButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Clears selections only; the groups and expansion state stay as they are.
                adapter.clearSelectors();
            }
        });

        adapter = new FilterGroupAdapter(context);
        listView.setAdapter(adapter);

    }

    /**
     * Returns null without touching the tracked popup when activity or parent is null. A non-null
     * categoryId takes precedence over tag, and when neither is set no groups are loaded. A
     * passed-in getGroupSelector is applied at once; otherwise the groups load asynchronously, and
     * a failure leaves the list empty. Expansion and selection state are set before the popup
     * appears, whether or not the groups have arrived.
     */
    public static PopupWindow show(BaseActivity activity, View parent,
                                   String tag, String categoryId,
                                   GetGroupSelector getGroupSelector,
                                   List<Selector> selectedList,
                                   HashMap<String, Boolean> expandedDict,
                                   FilterConfirmListener listener) {

        if (activity == null || parent == null) {
            return null;
        }

        instance = new FilterView(activity);
        instance.setOnClickFilterLayoutListener(listener);
        final FilterView filterView = instance;

        // 加载分组数据
        if (categoryId != null) {
            if (getGroupSelector == null ) {

                // The groups arrive asynchronously and are applied only while this view is still the tracked one.
                GroupSelectorRepository.getInstance().loadByCategory(categoryId, new GroupSelectorRepository.SelectorCallback() {
                    @Override
                    public void onSuccess(GetGroupSelector getGroupSelector) {
                        if (instance == filterView) {
                            filterView.setSelectorGroupList(getGroupSelector.selectorGroupList);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });

            } else {
                instance.setSelectorGroupList(getGroupSelector.selectorGroupList);
            }
        } else if (tag != null) {
            if (getGroupSelector == null) {

                GroupSelectorRepository.getInstance().loadByTag(tag, new GroupSelectorRepository.SelectorCallback() {
                    @Override
                    public void onSuccess(GetGroupSelector getGroupSelector) {
                        if (instance == filterView) {
                            filterView.setSelectorGroupList(getGroupSelector.selectorGroupList);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });


            } else {
                instance.setSelectorGroupList(getGroupSelector.selectorGroupList);
            }
        }

        // 填入展开状态
        instance.setExpandedGroupDict(expandedDict);
        // 填入筛选状态
        instance.setSelectedSelectorDict(selectedList);

        // A focusable popup sized to fill its window, anchored bottom center with no offset.
        popupWindow = new PopupWindow(instance, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.bbt_buy_confirm_popup_animation);

        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        return popupWindow;
    }

    /**
     * Skips the window call when no popup is tracked, but always clears both static references,
     * which also stops any pending load from applying its groups.
     */
    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        instance = null;
    }

    /**
     * Of the state setters, only this one calls notifyDataSetChanged.
     */
    public void setSelectorGroupList(List<SelectorGroup> groupList) {
        adapter.setGroups(groupList);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedSelectorDict(List<Selector> selectors) {
        adapter.setSelectors(selectors);
    }

    public List<Selector> getSelectedSelectors() {
        List<Selector> selectors = new ArrayList<>(adapter.getSelectedSelectors());
        return selectors;
    }

    public void setExpandedGroupDict(HashMap<String, Boolean> expandedState) {
        adapter.setExpandedState(expandedState);
    }

    /**
     * Returns the adapter's map as the adapter provides it; unlike getSelectedSelectors, no copy
     * is made here.
     */
    public HashMap<String, Boolean> getExpandedGroupDict() {
        return adapter.getExpandedState();
    }

    public void setOnClickFilterLayoutListener(FilterConfirmListener listener) {
        this.listener = listener;
    }

    public interface FilterConfirmListener {
        void onConfirm(List<Selector> selectedList, HashMap<String, Boolean> expandedDict);
    }

}
