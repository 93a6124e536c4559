/*
 * Drives a list of product-filter rows, each shown through a FilterBaseView, and keeps which
 * selectors the user has picked. setGroups stores the groups, and rebuildGroups folds groups whose
 * layoutType is "tab" and that share a layoutId into one row, with one group shown at a time. The
 * picks live in selectorsByType, keyed by type and then by selectorId; setSelectors seeds that
 * map, toggleSelector and setPriceRange change it, and getSelectedSelectors reads it back out.
 * Every row is rebuilt in bindItem, whose view callbacks write back into this state and call
 * notifyDataSetChanged, so the list re-binds. setGroups should run before a tab group is toggled,
 * because toggleSelector walks the stored groups.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.model.basic.SelectorGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FilterGroupAdapter extends BaseAdapter {
    private Context context;

    /**
     * Value of layoutType that makes groups with the same layoutId share one row as tabs.
     */
    private static final String tabKey = "tab";
    private static final String brandKey = "brand";
    private static final String categoryKey = "category";
    private static final String priceKey = "price";
    private static final String sizeOfAgeKey = "sizeOfAge";
    private static final String sizeOfFootKey = "sizeOfFoot";
    private static final String genderKey = "gender";

    /**
     * The position of a key in this list is its view-type index. Index 0 (brand) is also the
     * fallback for any unknown groupType.
     */
    private List<String> viewTypes;
    /**
     * layoutId to every tab group with that id, in input order.
     */
    private HashMap<String, List<SelectorGroup>> groupsByLayout;
    /**
     * layoutId to the tab group currently shown in that row.
     */
    private HashMap<String, SelectorGroup> tabRepresentatives;
    /**
     * One entry per row: each non-tab group, plus the first tab group seen for each layoutId.
     */
    private List<SelectorGroup> visibleGroups;

    /**
     * groupType to whether "more" was clicked for that group. A missing key reads as collapsed.
     */
    private HashMap<String, Boolean> expandedState;

    /**
     * Copy of the last list passed to setGroups, or null until then.
     */
    private List<SelectorGroup> groups;
    /**
     * The selection state: type key, then selectorId, then the chosen Selector. toggleSelector
     * files picks under group.groupType, but isSelected looks them up by selector.selectorType, so
     * a pick shows as checked only when the two match.
     */
    private HashMap<String, HashMap<String, Selector>> selectorsByType;

    /**
     * The view types are fixed here, so getViewTypeCount is always 6 for this adapter.
     */
    public FilterGroupAdapter(Context context) {
        selectorsByType = new HashMap<String, HashMap<String, Selector>>();
        groupsByLayout = new HashMap<String, List<SelectorGroup>>();
        tabRepresentatives = new HashMap<String, SelectorGroup>();

        expandedState = new HashMap<String, Boolean>();

        viewTypes = new ArrayList<String>();
        this.context = context;

        viewTypes.add(brandKey);
        viewTypes.add(categoryKey);
        viewTypes.add(priceKey);
        viewTypes.add(sizeOfAgeKey);
        viewTypes.add(sizeOfFootKey);
        viewTypes.add(genderKey);
    }
    /**
     * A null or empty list resets the selection to nothing. Otherwise the map is rebuilt from
     * scratch, selectors with a null or empty type are skipped, and a repeated id within one type
     * keeps the later selector. selectedSummary is left as it was.
     */
    public void setSelectors(List<Selector> selectors) {
        if(selectors != null && selectors.size() > 0) {
            HashMap<String, HashMap<String, Selector>> newSelectors = new HashMap<String, HashMap<String, Selector>>(10);
            for(Selector selector : selectors) {
                if (selector.selectorType != null && selector.selectorType.length() > 0) {
                    boolean handled = false;

                    // Reuse the bucket already made for this type, or start a new one below.
                    HashMap<String, Selector> rst = newSelectors.get(selector.selectorType);
                    if(rst != null && rst.getClass().equals(HashMap.class)) {
                        rst.put(selector.selectorId, selector);
                        handled = true;
                    }

                    if(!handled) {
                        rst = new HashMap<String, Selector>(10);
                        rst.put(selector.selectorId, selector);
                        newSelectors.put(selector.selectorType, rst);
                    }
                }
            }

            // Swapped in whole, so no half-built map is ever visible.
            selectorsByType = newSelectors;
        } else {
            selectorsByType = new HashMap<String, HashMap<String, Selector>>();
        }

        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the previous groups stay. Elements that are null or not
     * SelectorGroups are dropped. Nothing here calls notifyDataSetChanged.
     */
    public void setGroups(List<SelectorGroup> groups) {
        if(groups != null) {
            List<SelectorGroup> newGroups = new ArrayList<SelectorGroup>(8);

            for (int i = 0; i < groups.size(); ++i) {
                Object group = groups.get(i);
                if (group instanceof SelectorGroup) {
                    newGroups.add((SelectorGroup) group);
                }
            }

            this.groups = newGroups;
            // Rebuilding also resets each tab row's representative to its first group.
            rebuildGroups(this.groups);
        }
    }
    /**
     * Example: A(tab, L1), B(tab, L1), C(plain) gives rows [A, C], groupsByLayout {L1: [A, B]} and
     * tabRepresentatives {L1: A}.
     */
    private void rebuildGroups(List<SelectorGroup> groups) {
        List<SelectorGroup> newVisibleGroups = new ArrayList<SelectorGroup>(5);
        HashMap<String, List<SelectorGroup>> newGroupsByLayout = new HashMap<String, List<SelectorGroup>>(3);
        HashMap<String, SelectorGroup> newTabRepresentatives = new HashMap<String, SelectorGroup>(3);

        if(groups != null) {
            for (SelectorGroup group : groups) {
                if(group != null) {
                    // A tab group with a null or empty layoutId falls through to the else branch
                    // and becomes a row of its own.
                    if (group.layoutType != null && group.layoutType.equals(tabKey) && group.layoutId != null && group.layoutId.length() > 0) {
                        List<SelectorGroup> rst = newGroupsByLayout.get(group.layoutId);
                        // Only the first group of a layoutId adds a row and becomes its
                        // representative. Later ones only join the tab list.
                        if (rst == null || rst.size() <= 0) {
                            rst = new ArrayList<SelectorGroup>();
                            rst.add(group);
                            newGroupsByLayout.put(group.layoutId, rst);
                            newVisibleGroups.add(group);
                            newTabRepresentatives.put(group.layoutId, group);
                        } else {
                            rst.add(group);
                        }
                    } else {
                        newVisibleGroups.add(group);
                    }
                }
            }
        }

        // The three maps are built locally and assigned together, so they always describe the same
        // groups.
        groupsByLayout = newGroupsByLayout;
        visibleGroups = newVisibleGroups;
        tabRepresentatives = newTabRepresentatives;
    }

    @Override
    public int getCount() {
        if(visibleGroups != null)
            return visibleGroups.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an empty list. Otherwise the index is passed straight to the list
        // without a range check.
        if(visibleGroups != null && visibleGroups.size() > 0)
            return visibleGroups.get(i);

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    /**
     * An unknown or null type yields -1 from indexOf, which is mapped to 0. For example, a
     * groupType of "color" renders with the brand sizes.
     */
    private int viewTypeOf(String type) {
        int rst = viewTypes.indexOf(type);
        if(rst < 0 || rst >= getViewTypeCount())
            rst = 0;
        return rst;
    }

    /**
     * The type is taken from the row's visible group. For a tab row that is the first tab, not the
     * representative chosen later.
     */
    @Override
    public int getItemViewType(int position) {
        String type = null;
        if(visibleGroups != null) {
            SelectorGroup group = visibleGroups.get(position);
            if(group != null && group.groupType != null) {
                type = group.groupType;
            }
        }

        return viewTypeOf(type);
    }

    /**
     * Turns a view-type index back into its key. An index past the list gives null, and bindItem
     * then does nothing.
     */
    private String typeAt(int position) {
        String rst = null;
        if(viewTypes.size() > position)
            rst = viewTypes.get(position);
        return rst;
    }

    /**
     * The list recycles views per view type, so a reused view's holder already has a
     * FilterBaseView under this row's type key.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        final String type = typeAt(getItemViewType(i));
        final SelectorGroup selectorGroup = (SelectorGroup) getItem(i);

        // A new row is a full-width LinearLayout wrapping exactly one FilterBaseView.
        if (view == null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(params);
            view = layout;

            holder = new ViewHolder();
            FilterBaseView view1 = new FilterBaseView(context);
            view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(view1);
            // The view is stored by type key so that the lookup below finds it on both the new and
            // the reused path.
            holder.views.put(type, view1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FilterBaseView view1 = holder.views.get(type);
        bindItem(view1, type, selectorGroup);

        return view;
    }
    /**
     * Resets and re-applies every setting of the view on each bind, because the view may have
     * shown another group before. A null view, group or type leaves it untouched.
     */
    private void bindItem(FilterBaseView filterBaseView, String type, SelectorGroup selectorGroup) {
        if(filterBaseView == null || selectorGroup == null || type == null) {
            return;
        }

        // A group marked as a tab with no layoutId gets an empty tab list here, and it falls back
        // to itself as the representative.
        if(isTabGroup(selectorGroup)) {
            // This may switch the representative first, if the dependency rules have disabled the
            // current one.
            SelectorGroup tabRep = updateTabRepresentative(selectorGroup.layoutId);
            if(tabRep == null) {
                tabRep = selectorGroup;
            }

            final List<SelectorGroup> tabs = getGroupsForLayout(selectorGroup.layoutId);

            filterBaseView.setTabs(tabs, tabRep, getDisabledGroupsForLayout(selectorGroup.layoutId));
            filterBaseView.setOnClickFilterBaseItemTabListener(new FilterBaseView.FilterTabListener() {
                @Override
                public void onTabClicked(int index) {
                    // Guards against an index outside the tab list this listener captured when it
                    // was bound.
                    if(tabs.size() > index && index >= 0) {
                        SelectorGroup group = tabs.get(index);
                        putTabRepresentative(group);

                        notifyDataSetChanged();
                    }
                }
            });

            // From here on, the grid, its selectors and its expanded state follow the chosen tab.
            // The sizes still follow the row's type key.
            selectorGroup = tabRep;
        } else {
            filterBaseView.setTabs(null, null, null);
        }

        // Cleared first, so the price editor and the title tail appear only on rows whose type
        // sets them below.
        filterBaseView.setShowPriceEdit(false);
        filterBaseView.setTitleTail(null);

        // Default cell is ds160 by ds60, with spacing ds8 and ds20. Only the brand type changes
        // these, widening cells to ds220.
        int width = context.getResources().getDimensionPixelSize(R.dimen.ds160);
        int height = context.getResources().getDimensionPixelSize(R.dimen.ds60);
        int horizentalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ds8);
        int verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ds20);
        if(type.equals(brandKey)) {
            width = context.getResources().getDimensionPixelSize(R.dimen.ds220);
            height = context.getResources().getDimensionPixelSize(R.dimen.ds60);
            horizentalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ds8);
            verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ds20);
        } else if(type.equals(categoryKey)) {

        } else if(type.equals(priceKey)) {
            // The editor starts empty and is filled from any stored price selection.
            filterBaseView.setShowPriceEdit(true);
            filterBaseView.setPriceRange(null, null);

            HashMap<String, Selector> rst = selectorsByType.get(priceKey);
            if(rst != null) {
                for (Selector selector : rst.values()) {
                    if (selector != null && selector.selectorType.equals(priceKey) && selector.selectorId != null) {
                        // The id has the form "min:max". For example, "0:500" gives min null and
                        // max "500", and "300:0" gives min "300" and max null, because a bound of
                        // 0 or less means open. A part that is not numeric makes Integer.valueOf
                        // throw.
                        String[] components = selector.selectorId.split(":");

                        if (components.length > 0) {
                            String min = null;
                            // "300:" splits to one part, since split drops trailing empty strings,
                            // so only min is set.
                            if(components[0].length() > 0) {
                                min = components[0];
                                if (Integer.valueOf(min) <= 0)
                                    min = null;
                            }

                            String max = null;
                            if (components.length > 1 && components[1].length() > 0) {
                                max = components[1];
                                if (Integer.valueOf(max) <= 0)
                                    max = null;
                            }
                            // If the price bucket holds several selectors, the one iterated last
                            // in HashMap order is what the editor shows.
                            filterBaseView.setPriceRange(min, max);
                        }
                    }
                }
            }
        } else if(type.equals(genderKey)) {

        } else if(type.equals(sizeOfAgeKey) || type.equals(sizeOfFootKey)) {
            // A single summary field serves both size types, holding the text built by whichever
            // size group was toggled last.
            filterBaseView.setTitleTail(selectedSummary);
        }

        filterBaseView.setGridSizes(width, height, horizentalSpacing, verticalSpacing);

        // Keyed by the shown group's groupType, so a row stays expanded across re-binds and data
        // refreshes.
        Boolean expanded = expandedState.get(selectorGroup.groupType);
        boolean rst = expanded != null ? expanded.booleanValue() : false;
        filterBaseView.setGroup(selectorGroup, rst);

        final SelectorGroup selectorGroup1 = selectorGroup;
        // Every callback reaches shared adapter state. Each path that changes selection or
        // expansion also calls notifyDataSetChanged to redraw all rows.
        filterBaseView.setOnClickFilterBaseItemListener(new FilterBaseView.FilterBaseItemListener() {
            @Override
            public void onSelectorClicked(Selector selector) {
                toggleSelector(selector, selectorGroup1);
                notifyDataSetChanged();
            }

            @Override
            public void onMoreClicked() {
                // Expansion is only ever switched on here. It is reset only through
                // setExpandedState.
                if (selectorGroup1.groupType != null) {
                    expandedState.put(selectorGroup1.groupType, true);
                    notifyDataSetChanged();
                }
            }

            @Override
            public boolean isSelectorChecked(Selector selector) {
                return isSelected(selector);
            }

            @Override
            public void onPriceChanged(String min, String max) {
                // The refresh happens inside setPriceRange, and only when a bound is positive.
                setPriceRange(min, max);
            }
        });
    }

    /**
     * Empties the map in place and drops the size summary. Expanded state and groups are kept.
     */
    public void clearSelectors() {
        selectorsByType.clear();
        selectedSummary = null;
        notifyDataSetChanged();
    }

    /**
     * Flattens all buckets into one list, in HashMap order. A selector missing its type, name or
     * id is left out, even though it may still show as checked.
     */
    public List<Selector> getSelectedSelectors() {
        List<Selector> selectedSelectors = new ArrayList<Selector>();
        if(selectorsByType.values().size() > 0) {
            for (Object object1 : selectorsByType.values()) {
                if (object1 instanceof HashMap) {
                    for (Object object2 : ((HashMap<String, Selector>) object1).values()) {
                        if (object2 instanceof Selector) {
                            Selector selector = (Selector) object2;
                            if (selector.selectorType != null && selector.selectorName != null && selector.selectorId != null) {
                                selectedSelectors.add((Selector) object2);
                            }
                        }
                    }
                }
            }
        }
        return selectedSelectors;
    }

    /**
     * Silently does nothing when the selector lacks a type or id, or the group lacks a groupType.
     */
    public void toggleSelector(Selector selector, SelectorGroup group) {
        if(selector == null || selector.selectorType == null || selector.selectorType.length() <= 0) {
            return;
        }

        if(group == null || group.groupType == null) {
            return;
        }
        if(selector.selectorId == null) {
            return;
        }

        // Choosing in one tab clears the picks of every sibling tab in the same layoutId with a
        // different groupType, so only one tab of a row holds selections at a time.
        if(group.layoutType != null && group.layoutType.equals(tabKey)) {
            for(SelectorGroup group1 : groups) {
                if(group1.layoutId != null && group.layoutId != null
                        && group1.layoutId.equals(group.layoutId)
                        && (group1.groupType == null || !group1.groupType.equals(group.groupType))) {

                    HashMap<String, Selector> rst = selectorsByType.get(group1.groupType);
                    if(rst != null)
                        rst.clear();
                }
            }
        }

        boolean handled = false;

        // Picks are filed under the group's type, not under the selector's own type.
        HashMap<String, Selector> rst = selectorsByType.get(group.groupType);
        if(rst instanceof HashMap) {
            Selector preSelector = rst.get(selector.selectorId);
            // Clicking a chosen selector deselects it, even in a single-choice group.
            if(preSelector instanceof Selector) {
                rst.remove(selector.selectorId);
            } else if(group.maxNum <= 1) {
                rst.clear();
                rst.put(selector.selectorId, selector);
            } else if(group.maxNum > rst.keySet().size()) {
                rst.put(selector.selectorId, selector);
            }
            handled = true;
        }

        // A first pick always goes into a new bucket, whatever maxNum says.
        if(!handled) {
            rst = new HashMap<String, Selector>(5);
            rst.put(selector.selectorId, selector);
            selectorsByType.put(group.groupType, rst);
        }

        // For the size types, this rebuilds the summary text shown as the row's title tail.
        if(group.groupType.equals(sizeOfAgeKey) || group.groupType.equals(sizeOfFootKey)) {
            HashMap<String, Selector> sizes = selectorsByType.get(group.groupType);
            if(sizes != null && group.selectorList != null) {
                List<Selector> sizeList = new ArrayList<Selector>(sizes.values());

                // keep the chosen sizes in the order the group lists them
                Collections.sort(sizeList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareBySelectorOrder((Selector) lhs, (Selector) rhs);
                    }

                    public int compareBySelectorOrder(Selector s1, Selector s2) {
                        // Sorts by position in the group's list, found through equals. A selector
                        // not in the list gets -1 and sorts first.
                        int o1 = group.selectorList.indexOf(s1);
                        int o2 = group.selectorList.indexOf(s2);
                        if(o1 < o2)
                            return -1;
                        if(o1 > o2)
                            return 1;
                        return 0;
                    }
                });

                // Prefix string plus names joined by "、". For example, picks M and S in list order
                // S, M give prefix + "S、M". Removing the last pick leaves an empty bucket, which
                // gives "".
                if(sizeList.size() > 0) {
                    selectedSummary = context.getResources().getString(R.string.bbt_filter_already_selected);
                    for(int i = 0; i < sizeList.size(); ++i) {
                        Selector size = sizeList.get(i);
                        if (size != null && size.selectorName != null) {
                            selectedSummary += size.selectorName;
                        }
                        if(i != sizeList.size() - 1) {
                            selectedSummary += "、";
                        }
                    }
                } else {
                    selectedSummary = "";
                }
            }
        }
    }
    /**
     * Drops the whole bucket for a type. A null or empty type is ignored.
     */
    private void removeSelectorsOfType(String type) {
        if(type != null && type.length() > 0) {
            selectorsByType.remove(type);
        }
    }

    /**
     * A null or empty id gives a new empty list. An id that is not a key gives null from the map.
     */
    private List<SelectorGroup> getGroupsForLayout(String layoutId) {
        List<SelectorGroup> rst = null;
        if(layoutId != null && layoutId.length() > 0) {
            rst = groupsByLayout.get(layoutId);
        } else {
            rst = new ArrayList<SelectorGroup>();
        }
        return rst;
    }
    /**
     * Checks only layoutType, unlike rebuildGroups, which also requires a layoutId.
     */
    private boolean isTabGroup(SelectorGroup group) {
        if(group != null && group.layoutType != null && group.layoutType.equals(tabKey)) {
            return true;
        }
        return false;
    }
    /**
     * True only when the bucket for the selector's own type holds an entry under its id.
     */
    private boolean isSelected(Selector selector) {
        if(selector == null || selector.selectorType == null || selector.selectorType.length() <= 0)
            return false;

        HashMap<String, Selector> hashMap = selectorsByType.get(selector.selectorType);
        if(hashMap instanceof HashMap) {
            if(hashMap.get(selector.selectorId) instanceof Selector) {
                return true;
            }
        }

        return false;
    }
    /**
     * Copies the values into a new list, so callers cannot change the bucket through it. A missing
     * or blank type gives an empty list.
     */
    private List<Selector> getSelectorsOfType(String type) {
        List<Selector> rst;
        rst = new ArrayList<Selector>(5);

        if(type != null && type.length() > 0) {
            HashMap<String, Selector> group = selectorsByType.get(type);
            if (group != null) {
                for (Object object : group.values()) {
                    if (object instanceof Selector) {
                        rst.add((Selector) object);
                    }
                }
            }
        }

        return rst;
    }
    /**
     * A group that names relyOnType is disabled when any picked selector of that type has a
     * non-empty relatedType different from the group's groupType. Example: a sizeOfFoot group
     * relying on "category" is disabled by a picked category whose relatedType is "sizeOfAge", and
     * enabled when it is "sizeOfFoot". A pick with no relatedType has no effect.
     */
    private boolean areDependenciesMet(SelectorGroup group) {
        boolean depenncyOK = true;

        if(group != null) {
            if (group.relyOnType != null && group.relyOnType.length() > 0) {
                depenncyOK = true;

                List<Selector> dependent = getSelectorsOfType(group.relyOnType);
                if(dependent != null) {
                    for (Object object : dependent) {
                        if(object instanceof Selector) {
                            Selector selector = (Selector)object;
                            if(selector.selectorType != null && selector.selectorType.length() > 0
                                && selector.relatedType != null && selector.relatedType.length() > 0) {
                                if(group.relyOnType.equals(selector.selectorType)
                                        && (group.groupType == null || !group.groupType.equals(selector.relatedType))) {
                                    depenncyOK = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return depenncyOK;
    }
    /**
     * The tabs of a layout that pass the dependency rules, in input order. This is the complement
     * of getDisabledGroupsForLayout.
     */
    private List<SelectorGroup> getEnabledGroupsForLayout(String layoutId) {
        List<SelectorGroup> rst;
        rst = new ArrayList<SelectorGroup>(5);

        if(layoutId != null && layoutId.length() > 0) {
            List<SelectorGroup> groups = getGroupsForLayout(layoutId);
            for (SelectorGroup group : groups) {
                if(group != null) {
                    boolean depenncyOK = areDependenciesMet(group);

                    if(depenncyOK) {
                        rst.add(group);
                    }
                }
            }
        }

        return rst;
    }
    /**
     * Returns the stored representative if it is still enabled. Otherwise it drops that group's
     * picks and switches to the first enabled tab, or returns null if none is left. A layout with
     * no stored representative gives null without any check.
     */
    private SelectorGroup updateTabRepresentative(String layoutId) {
        SelectorGroup rst = null;

        if(layoutId != null && layoutId.length() > 0) {
            rst = tabRepresentatives.get(layoutId);
            if(rst != null) {
                List<SelectorGroup> groups = getEnabledGroupsForLayout(layoutId);

                boolean found = false;
                for(SelectorGroup group : groups) {
                    if(group.groupType != null && rst.groupType != null && group.groupType.equals(rst.groupType)) {
                        found = true;
                    }
                }

                if(!found) {
                    if(rst.groupType != null)
                        removeSelectorsOfType(rst.groupType);
                    if(rst != null && rst.layoutId != null && rst.layoutId.length() > 0)
                        tabRepresentatives.remove(rst.layoutId);

                    if(groups.size() > 0) {
                        rst = groups.get(0);
                    } else {
                        rst = null;
                    }

                    // With null this stores nothing, so the layout's entry stays removed and later
                    // binds fall back to the row's own group.
                    putTabRepresentative(rst);
                }
            }
        }

        return rst;
    }
    /**
     * A null or empty id gives an empty list, as getGroupsForLayout also returns one for null.
     */
    private List<SelectorGroup> getDisabledGroupsForLayout(String layoutId) {
        List<SelectorGroup> rst;
        if(layoutId != null && layoutId.length() <= 0) {
            rst = new ArrayList<SelectorGroup>();
        } else {
            rst = new ArrayList<SelectorGroup>(5);
            List<SelectorGroup> groups = getGroupsForLayout(layoutId);

            for (SelectorGroup group : groups) {
                if(group != null) {
                    boolean depenncyOK = areDependenciesMet(group);

                    if(!depenncyOK) {
                        rst.add(group);
                    }
                }
            }
        }
        return rst;
    }
    /**
     * Ignores null groups and groups without a layoutId.
     */
    private void putTabRepresentative(SelectorGroup group) {
        if(group != null && group.layoutId != null && group.layoutId.length() > 0) {
            tabRepresentatives.put(group.layoutId, group);
        }
    }
    /**
     * Removes the picks of every group in the layout. Groups with a null groupType are skipped by
     * removeSelectorsOfType.
     */
    private void clearLayoutSelections(String layoutId) {
        List<SelectorGroup> groups = getGroupsForLayout(layoutId);
        for (SelectorGroup group : groups) {
            removeSelectorsOfType(group.groupType);
        }
    }

    /**
     * Maps a type key to its FilterBaseView. Each holder made in getView holds exactly one entry.
     */
    private class ViewHolder {
        public HashMap<String, FilterBaseView> views = new HashMap<String, FilterBaseView>(6);
    }

    /**
     * Null until a size group is toggled, and reset to null by clearSelectors.
     */
    private String selectedSummary;

    /**
     * Replaces the whole price bucket with one selector built from the typed bounds, with id "l:h"
     * and name "l-h元".
     */
    private void setPriceRange(String low, String high) {
        // False only when both bounds are empty strings.
        if(low == null || low.length() > 0 || high == null || high.length() > 0) {
            int l = 0;
            if(low != null && low.length() > 0)
                l = Integer.valueOf(low);
            int h = 0;
            if(high != null && high.length() > 0)
                h = Integer.valueOf(high);

            // When neither bound is positive, nothing changes and any earlier price pick stays.
            if(l > 0 || h > 0) {
                // A reversed pair is swapped only when both are set. For example, "500","100"
                // gives "100:500", while "300","" stays "300:0".
                if(h > 0 && l > h) {
                    int tmp = l;
                    l = h;
                    h = tmp;
                }

                String sId = String.format("%d:%d", l, h);

                HashMap<String, Selector> selectors = new HashMap<String, Selector>();
                Selector selector = new Selector();
                selector.selectorType = priceKey;
                selector.selectorId = sId;
                selector.selectorName = String.format("%d-%d元", l, h);
                selectors.put(sId, selector);

                // Price allows just one pick, so the old bucket is discarded rather than merged.
                selectorsByType.put(priceKey, selectors);

                notifyDataSetChanged();
            }
        }
    }
    /**
     * Null clears the current map in place. Otherwise the caller's map is adopted as it is, so
     * later "more" clicks write into that same map. No refresh is triggered.
     */
    public void setExpandedState(HashMap<String, Boolean> state) {
        if(state == null) {
            expandedState.clear();
        } else {
            expandedState = state;
        }
    }
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Boolean> getExpandedState() {
        return expandedState;
    }
}
