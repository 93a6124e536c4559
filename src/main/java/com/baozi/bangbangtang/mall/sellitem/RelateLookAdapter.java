/*
 * Feeds a list of related looks to an AdapterView, adding one trailing "see all" item whenever at
 * least one look is present. Each row wraps a single RelateLookScrollItemView in a LinearLayout so
 * that its margins take effect. getView resets those margins on every bind because rows are
 * reused. Tapping a user in a look row stores that user, which getUser returns, and passes it to
 * the listener set by setOnUserSelectedListener.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.basic.User;

import java.util.ArrayList;
import java.util.List;

public class RelateLookAdapter extends BaseAdapter {
    private Context context;
    private List<MultiLook> looks = new ArrayList<>();
    private User user;

    /**
     * Positions inside the looks list use lookViewType, and the trailing position uses
     * seeAllViewType. getViewTypeCount must stay at 2 to match.
     */
    private int lookViewType = 0;

    private int seeAllViewType = 1;

    /**
     * item的宽度
     */
    private int itemWidth = 0;

    /**
     * item距离左边item的间距
     */
    private int itemGap = 0;

    /**
     * 边距
     */
    private int edgeMargin = 0;

    public class ViewHolder {
        public RelateLookScrollItemView relateLookView;
    }

    public RelateLookAdapter(Context context) {
        this.context = context;
        this.itemWidth = (int) this.context.getResources().getDimension(R.dimen.ds210);
        this.itemGap = (int) this.context.getResources().getDimension(R.dimen.ds14);
        this.edgeMargin = (int) this.context.getResources().getDimension(R.dimen.sellitem_left_right_margin);
    }

    /**
     * The list is kept by reference and must not be null, because getCount and getItemViewType
     * call size() on it.
     */
    public void setLooks(List<MultiLook> looks) {
        this.looks = looks;
    }

    /**
     * Total content width: one leading itemGap plus itemWidth+itemGap for each look and for the
     * see-all item. With itemWidth 210px, itemGap 14px and 3 looks, that is 14 + 224 × 4 = 910. An
     * empty list gives 0.
     */
    public int computeTotalWidth() {
        int width = 0;
        if (this.looks.size() > 0) {
            int edgeWidth = itemGap;

            int titleGap = 0;
            int titleNum = this.looks.size() + 1;

            width = edgeWidth + titleGap + (itemWidth + itemGap) * titleNum ;
        }
        return width;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position at or past looks.size() counts as the see-all item, including the one extra
     * position added by getCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < looks.size()) {
            return lookViewType;
        } else {
            return seeAllViewType;
        }
    }

    @Override
    public Object getItem(int position) {
        if (position < this.looks.size()) {
            return this.looks.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A list with no looks shows nothing at all, not even the see-all item.
     */
    @Override
    public int getCount() {
        int count = looks.size();
        if (count > 0) {
            //多数一个“查看更多”
            return looks.size() + 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused only within the same view type, so a reused look row always holds a look
        // item view.
        if (getItemViewType(position) == lookViewType) {
            ViewHolder holder;
            // look 的 view
            if (convertView == null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView = new LinearLayout(context);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                holder.relateLookView = new RelateLookScrollItemView(context);
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParam.leftMargin = itemGap;
                itemParam.rightMargin = 0;
                holder.relateLookView.setLayoutParams(itemParam);
                ((LinearLayout)convertView).addView(holder.relateLookView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The margins are set again on every bind, because a reused row may have sat at
            // another position. Only position 0 gets edgeMargin on its left, and all others get
            // itemGap.
            LinearLayout.LayoutParams scrollItemParams = (LinearLayout.LayoutParams) holder.relateLookView.getLayoutParams();
            if (position == 0) {
                scrollItemParams.leftMargin = edgeMargin;
            } else {
                scrollItemParams.leftMargin = itemGap;
            }
            scrollItemParams.rightMargin = 0;
            holder.relateLookView.setLayoutParams(scrollItemParams);
            // getItem returns null past the end of the list. The null check keeps such a row from
            // being bound to look data.
            MultiLook look = (MultiLook) getItem(position);
            if (look != null) {
                holder.relateLookView.setSeeAllMode(false);
                holder.relateLookView.setData(look);
                // A tap on a user records that user, which getUser then returns, and passes it to
                // the registered listener.
                holder.relateLookView.setOnClickRelateLookScrollItemListener(new RelateLookScrollItemView.OnRelateLookScrollItemClickListener() {
                    @Override
                    public void onUserClick(User looker) {
                        user = looker;
                        if (listener != null) {
                            listener.onUserSelected(looker);
                        }
                    }
                });
            }

        } else {
            //显示查看更多
            ViewHolder holder;
            // A see-all row is built the same way as a look row. Only its margins and mode differ,
            // and those are set below on every bind.
            if (convertView == null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView = new LinearLayout(context);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                holder.relateLookView = new RelateLookScrollItemView(context);
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParam.leftMargin = itemGap;
                itemParam.rightMargin = 0;
                holder.relateLookView.setLayoutParams(itemParam);
                ((LinearLayout)convertView).addView(holder.relateLookView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams scrollItemParams = (LinearLayout.LayoutParams) holder.relateLookView.getLayoutParams();
            // The see-all item is last, so it gets edgeMargin on its right to end the row.
            scrollItemParams.leftMargin = itemGap;
            scrollItemParams.rightMargin = edgeMargin;
            holder.relateLookView.setLayoutParams(scrollItemParams);
            // Clears the image before switching the item into see-all mode.
            holder.relateLookView.getImageView().setImageBitmap(null);
            holder.relateLookView.setSeeAllMode(true);
            // A listener that does nothing is attached, so user taps on the see-all item have no
            // effect.
            holder.relateLookView.setOnClickRelateLookScrollItemListener(new RelateLookScrollItemView.OnRelateLookScrollItemClickListener() {
                @Override
                public void onUserClick(User looker) {
                }
            });

        }
        return convertView;
    }

    /**
     * Overwritten by the next user tap in any look row.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    public interface OnUserSelectedListener {
        void onUserSelected(User user);
    }

    /**
     * At most one listener. If none is set, taps still update user.
     */
    private OnUserSelectedListener listener;

    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }
}
