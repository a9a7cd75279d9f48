/*
 * Orders resolved activities lexicographically by the string form of their label field.
 */
package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.ResolvedActivity;

import java.util.Comparator;

public class ShortcutNameComparator
    implements Comparator<ResolvedActivity>
{
    public int compare(ResolvedActivity lhs, ResolvedActivity rhs)
    {
        // A null activity or a null label on either side makes the pair compare equal (0).
        return lhs != null && lhs.label != null && rhs != null && rhs.label != null ? lhs.label.toString().compareTo(rhs.label.toString()) : 0;
    }
}
