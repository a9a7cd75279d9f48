/*
 * Orders app entries lexicographically by the string form of their label field.
 */
package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.AppEntry;

import java.util.Comparator;

public class AppEntryLabelComparator
    implements Comparator<AppEntry>
{
    public int compare(AppEntry lhs, AppEntry rhs)
    {
        // Null entries or null labels compare equal to anything, returning 0.
        return lhs != null && lhs.label != null && rhs != null && rhs.label != null ? lhs.label.toString().compareTo(rhs.label.toString()) : 0;
    }
}
