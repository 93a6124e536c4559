/*
 * Adapts a list of category groups to an ExpandableListView: each group row shows a level-one
 * category icon, name and expand arrow, and each child row shows a level-two category name. Every
 * accessor checks the list, the group, its category or subCategory, and the child for null, so
 * missing data gives an empty row or a zero count instead of an exception. Views are recycled
 * through view holders stored in each row's tag.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CategoryGroup;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Built once from the constructor's context and used to inflate both row layouts.
     */
    private LayoutInflater inflater;

    public CategoryExpandableAdapter(Context context, List<CategoryGroup> categoryList) {
        // The list is kept by reference rather than copied, so later changes to it show up after
        // the owner calls notifyDataSetChanged.
        groups = categoryList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null subCategory gives zero children, so the group can still be shown
        // but cannot expand into rows.
        return (groups != null && groups.get(groupPosition)!=null &&
                groups.get(groupPosition).subCategory!=null) ?
                groups.get(groupPosition).subCategory.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's category object, not the CategoryGroup wrapper.
        return (groups != null && groups.get(groupPosition)!=null)?
                groups.get(groupPosition).category : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (groups!=null && groups.get(groupPosition)!=null &&
                groups.get(groupPosition).subCategory!=null)?
                groups.get(groupPosition).subCategory.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false to match, since positions change
        // when the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, for example child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;

        // A new row is inflated only when there is nothing to recycle; otherwise the holder is
        // taken from the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandview_item_group, null);
            holder = new GroupViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.bbt_classify_icon);
            holder.nameText = (TextView)convertView.findViewById(R.id.bbt_classify_name);
            holder.stateImage = (ImageView)convertView.findViewById(R.id.bbt_classify_state_image);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // When the category is null the recycled row keeps the icon and name it was last bound to.
        if (groups!=null && groups.get(groupPosition)!=null &&
                groups.get(groupPosition).category!=null) {
            ImageLoader.getInstance().displayImage(groups.get(groupPosition).category.iconUrl,
                    holder.icon, BBTUtil.getMemoryAndDiskOptions());
            holder.nameText.setText(groups.get(groupPosition).category.categoryNameL1);
        }

        // The arrow is set on every bind, because a recycled row may come from a group in the
        // other expand state.
        if(isExpanded) {
            holder.stateImage.setImageResource(R.drawable.ic_arrow_up);
        } else {
            holder.stateImage.setImageResource(R.drawable.ic_arrow_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandview_item_child, null);
            holder = new ChildViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.bbt_classify_child_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(groups!=null && groups.get(groupPosition)!=null && groups.get(groupPosition).subCategory!=null
                && groups.get(groupPosition).subCategory.get(childPosition)!=null) {
            holder.nameView.setText(
                    groups.get(groupPosition).subCategory.get(childPosition).categoryNameL2);
        }

        return convertView;
    }

    /**
     * Returning true lets the list deliver child click events.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        ImageView icon;
        TextView nameText;
        ImageView stateImage;
    }

    class ChildViewHolder {
        TextView nameView;
    }

    /**
     * Null until the constructor assigns it; a null list is allowed and is handled as empty.
     */
    private List<CategoryGroup> groups = null;
}
