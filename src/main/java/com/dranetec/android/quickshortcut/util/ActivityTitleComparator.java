package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.Comparator;

public class ActivityTitleComparator implements Comparator<ActivityItem>
{
    /**
     * Nulls compare equal to anything, so the ordering is not a strict total order when nulls are
     * present.
     */
    public int compare(ActivityItem lhs, ActivityItem rhs)
    {
        return lhs != null && lhs.getKey() != null && rhs != null && rhs.getKey() != null ? lhs.getKey().toString().compareTo(rhs.getKey().toString()) : 0;
    }
}
