package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.ActivityGroup;

import java.util.Comparator;

public class EntryTitleComparator implements Comparator<ActivityGroup>
{
    /**
     * Compares groups by the key of their item; any missing part makes the pair compare equal.
     */
    public int compare(ActivityGroup lhs, ActivityGroup rhs)
    {
        return lhs != null && lhs.getItem() != null && lhs.getItem().getKey() != null && rhs != null && rhs.getItem() != null && rhs.getItem().getKey() != null ? lhs.getItem().getKey().toString().compareTo(rhs.getItem().getKey().toString()) : 0;
    }
}
