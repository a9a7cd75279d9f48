/*
 * Notified when toggleSelection removes the last selected row.
 */
package com.dranetec.android.quickshortcut.adapter;

public interface SelectionListener {
    void onSelectionEmpty();
}
