/*
 * Expandable list adapter that shows one header row per application group and one child row per
 * enabled item in that group. addGroups appends groups and can sort them by label, and each bound
 * child row gets fresh click and long-click listeners that call back into this adapter. Selection
 * is a set of (group, child) position keys. toggleSelection and setSelected update that set and
 * animate the row's check icon, while getChildView restores the check state without animation on
 * recycled rows. enterSelectionMode and exitSelectionMode decide whether a click selects a row or
 * goes to the item click listener.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityGroup;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.GroupLabelComparator;
import com.dranetec.android.quickshortcut.util.FontProvider;
import com.dranetec.android.quickshortcut.util.MemoryLogger;
import com.dranetec.android.quickshortcut.util.SortPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class GroupedAppListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<ActivityGroup> groups;
    private Context context;
    /**
     * Read once in the constructor and never refreshed afterwards.
     */
    private boolean showIcons;

    /**
     * Package-visible so GroupItemClickListener can choose between toggling selection and
     * forwarding the click.
     */
    boolean selectionMode;
    /**
     * Keys hold positions, not items, so each key means whatever item sits at that position when
     * it is read back.
     */
    private HashSet<SelectionKey> selectedItems;
    private SelectionListener selectionListener;
    /**
     * Package-visible for the row listeners; while these are null, child-row clicks and long
     * clicks have no effect.
     */
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public GroupedAppListAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groups = new ArrayList<ActivityGroup>();
        showIcons = BitmapUtils.shouldShowIcons(c);
        selectedItems = new HashSet<SelectionKey>();
    }

    /**
     * Animates the check icon's scale from its current value to 1 (shown) or 0 (hidden) over 200
     * ms. The row's selected state is set at once rather than at the end of the animation.
     */
    private void animateChecked(final View v, boolean show) {
        final View checkedIcon = v.findViewById(R.id.AppListItemChecked);
        AnimatorSet set = new AnimatorSet();
        if (show) {
            set.playTogether(ObjectAnimator.ofFloat(checkedIcon, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(checkedIcon, "scaleY", 1.0f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(checkedIcon, "scaleX", 0.0f),
                    ObjectAnimator.ofFloat(checkedIcon, "scaleY", 0.0f));
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(200L);
        set.start();

        v.setSelected(show);
    }

    private void addGroup(ActivityGroup group) {
        groups.add(group);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groups.size() <= groupPosition)
            return null;
        // Children are the group's enabled items only, so child positions count enabled items, not
        // all items.
        List<ActivityItem> children = groups.get(groupPosition).getEnabledItems();
        // Out-of-range positions or a null list give null instead of throwing.
        if (children == null || childPosition < 0 || children.size() <= childPosition)
            return null;
        return children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groups.size() <= groupPosition)
            return 0;
        List<ActivityItem> children = groups.get(groupPosition).getEnabledItems();
        if (children == null || childPosition < 0 ||  children.size() <= childPosition)
            return 0;
        // The id is the position within the group, so it is unique only per group. A result of 0
        // means both an out-of-range position and the first child.
        return childPosition;
    }

    /**
     * Inflates views and sets up onClick etc.
     *
     * @see android.widget.BaseExpandableListAdapter#getChildView(int,
     *      int, boolean, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates a fresh one without
        // attaching it to the parent.
        View rowView = convertView;
        if (rowView == null)
            rowView = inflater.inflate(R.layout.applist_child, null);
        // A position past the enabled items leaves the row unbound and returns it as it came.
        if(getChildrenCount(groupPosition) > childPosition) {
            final ActivityItem item = (ActivityItem) getChild(groupPosition,
                    childPosition);
            // The item is stored as the row's tag so it can be read back from the view.
            rowView.setTag(item);
            if (showIcons) {
                BitmapUtils.displayIcon(getContext(), item,
                        (ImageView) rowView.findViewById(R.id.AppListItemImageView));
            } else {
                rowView.findViewById(R.id.AppListItemImageView).setVisibility(View.GONE);
            }

            ((TextView) rowView.findViewById(R.id.ApplicationLabel)).setText(item
                    .getLabel());
            ((TextView) rowView.findViewById(R.id.ApplicationLabel)).setTypeface(FontProvider.getBoldTypeface(getContext()));
            ((TextView) rowView.findViewById(R.id.ActivityLabel)).setText(item
                    .getActivityLabel());
            ((TextView) rowView.findViewById(R.id.ActivityLabel)).setTypeface(FontProvider.getTypeface(getContext()));
            ((TextView) rowView.findViewById(R.id.ActivityDetail)).setText(item
                    .getComponentString());
            ((TextView) rowView.findViewById(R.id.ActivityDetail)).setTypeface(FontProvider.getTypeface(getContext()));
            // Listeners are recreated on every bind because a recycled row may now stand at
            // different positions.
            rowView.findViewById(R.id.root).setOnClickListener(new GroupItemClickListener(this, groupPosition, childPosition));

            rowView.findViewById(R.id.root).setOnLongClickListener(new GroupItemLongClickListener(this, groupPosition, childPosition));

            // The check state is restored only when the row has a background drawable.
            if (rowView != null && rowView.getBackground() != null) {
                View checked = rowView.findViewById(R.id.AppListItemChecked);
                if (selectedItems.contains(new SelectionKey(this, groupPosition, childPosition))) {
                    // Scale is set directly, without animation, so a recycled row shows the
                    // current selection at once.
                    ViewHelper.setScaleX(checked, 1.0f);
                    ViewHelper.setScaleY(checked, 1.0f);
                    rowView.getBackground().setState(new int[]{android.R.attr.state_checked});
                } else {
                    ViewHelper.setScaleX(checked, 0.0f);
                    ViewHelper.setScaleY(checked, 0.0f);
                    // A negated attribute in a drawable state set means "not checked", which
                    // switches the background back to its unchecked look.
                    rowView.getBackground().setState(new int[]{-android.R.attr.state_checked});
                }
            }
        }
        MemoryLogger.logMemoryUsage();
        return rowView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose enabled-items list is null counts as having no children.
        if (groupPosition < 0 || groups.size() <= groupPosition
                || groups.get(groupPosition).getEnabledItems() == null)
            return 0;
        else
            return groups.get(groupPosition).getEnabledItems()
                    .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < 0 || groups.size() <= groupPosition)
            return null;

        // The header is the group's representative ActivityItem, which getGroupView casts back and
        // shows with its label and package name.
        return groups.get(groupPosition).getItem();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (groupPosition < 0 || groups.size() <= groupPosition)
            return 0;
        else
            return groupPosition;
    }

    /**
     * Inflates views and binds the group item.
     *
     * @see android.widget.BaseExpandableListAdapter#getGroupView(int,
     *      boolean, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null)
            rowView = inflater.inflate(R.layout.appgroup, null);
        // A position past the group count leaves the row unbound.
        if (getGroupCount() > groupPosition) {
            final ActivityItem item = (ActivityItem) getGroup(groupPosition);

            if (showIcons) {
                BitmapUtils.displayIcon(getContext(), item,
                        (ImageView) rowView.findViewById(R.id.AppListItemImageView));
            } else {
                rowView.findViewById(R.id.AppListItemImageView).setVisibility(View.GONE);
            }
            ((TextView) rowView.findViewById(R.id.ApplicationLabel))
                    .setText(item.getLabel());
            ((TextView) rowView.findViewById(R.id.ApplicationLabel)).setTypeface(FontProvider.getBoldTypeface(getContext()));
            ((TextView) rowView.findViewById(R.id.ActivityDetail))
                    .setText(item.getPackageName());
            ((TextView) rowView.findViewById(R.id.ActivityDetail)).setTypeface(FontProvider.getTypeface(getContext()));
        }
        MemoryLogger.logMemoryUsage();
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only sets the flag; no row is marked or redrawn until rows are clicked.
     */
    public void enterSelectionMode() {
        selectionMode = true;
    }

    /**
     * Example: with keys {(0,1)}, toggling (0,1) removes it, hides the check and, since the set is
     * now empty, calls onSelectionEmpty. Toggling (0,2) instead adds that key and shows its check.
     */
    public void toggleSelection(final View v, int groupPosition, int childPosition) {
        SelectionKey key = new SelectionKey(this, groupPosition, childPosition);
        if (selectedItems.contains(key)) {
            selectedItems.remove(key);
            animateChecked(v, false);
            // Only removing the last key notifies the listener; adding a key never does.
            if (selectedItems.size() == 0 && selectionListener != null) {
                selectionListener.onSelectionEmpty();
            }
        } else {
            selectedItems.add(key);
            animateChecked(v, true);
        }
    }

    /**
     * Unlike toggleSelection, this never calls onSelectionEmpty, even when it removes the last
     * key. It animates even when the key was already in the requested state.
     */
    public void setSelected(final View v, int groupPosition, int childPosition, boolean selected) {
        if (selected) {
            selectedItems.add(new SelectionKey(this, groupPosition, childPosition));
        } else {
            selectedItems.remove(new SelectionKey(this, groupPosition, childPosition));
        }

        animateChecked(v, selected);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Adds the given groups and sorts them if sorting is enabled.
     *
     * @param itemGroups
     *            list of ActivityGroup to add
     */
    public void addGroups(List<ActivityGroup> itemGroups) {
        // Groups are appended to the existing ones, so calling this twice keeps both batches.
        for (ActivityGroup group : itemGroups) {
            addGroup(group);
        }
        // Sorting covers old and new groups alike, and it runs before notifyDataSetChanged so the
        // list draws the final order.
        if (SortPrefs.isSortResultEnabled(context)) {
            Collections.sort(groups, new GroupLabelComparator());
        }
        notifyDataSetChanged();
    }

    private Context getContext() {
        return context;
    }

    /**
     * Clearing the keys before redrawing makes getChildView reset every visible check icon to
     * hidden. onSelectionEmpty is not called here.
     */
    public void exitSelectionMode() {
        selectedItems.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Keys are resolved through getChild at call time. The order follows hash-set iteration, not
     * list order, and a key past the current data yields a null entry.
     */
    public List<ActivityItem> getSelectedItems() {
        List<ActivityItem> items = new ArrayList<ActivityItem>();
        for (SelectionKey item : selectedItems) {
            items.add((ActivityItem) getChild(item.groupPosition, item.childPosition));
        }

        return items;
    }
}
