/*
 * Orders activity items lexicographically by the string form of their labels, for sorting item
 * lists.
 */
package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.Comparator;

public class ActivityLabelComparator implements Comparator<ActivityItem>
{
    public int compare(ActivityItem lhs, ActivityItem rhs)
    {
        // A null item or a null label on either side makes the pair compare equal (0), so such
        // items get no ordering against the others.
        return lhs != null && lhs.getLabel() != null && rhs != null && rhs.getLabel() != null ? lhs.getLabel().toString().compareTo(rhs.getLabel().toString()) : 0;
    }
}
