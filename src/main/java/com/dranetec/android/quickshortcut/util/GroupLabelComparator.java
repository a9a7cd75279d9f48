package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.ActivityGroup;

import java.util.Comparator;

/**
 * Orders groups by the label of the app item that GroupedAppLoader sets on each group.
 */
public class GroupLabelComparator implements Comparator<ActivityGroup>
{
    /**
     * Compares groups by the label of their item; any missing part makes the pair compare equal.
     */
    public int compare(ActivityGroup lhs, ActivityGroup rhs)
    {
        // Labels are compared as Strings, so the order is case-sensitive.
        return lhs != null && lhs.getItem() != null && lhs.getItem().getLabel() != null && rhs != null && rhs.getItem() != null && rhs.getItem().getLabel() != null ? lhs.getItem().getLabel().toString().compareTo(rhs.getItem().getLabel().toString()) : 0;
    }
}
