/*
 * Pairs a display label with an icon resource id; toString returns the label so that array
 * adapters show it as the row text.
 */
package com.dranetec.android.quickshortcut.app;

class LabeledIconItem {
    final EditShortcutFragment owner;

    public final String label;

    public final int iconResId;

    public LabeledIconItem(EditShortcutFragment owner, String label, Integer iconResId) {
        this.owner = owner;
        this.label = label;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return label;
    }
}
