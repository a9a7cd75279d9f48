/*
 * Hash-set key that names a selected child row by its group and child positions.
 */
package com.dranetec.android.quickshortcut.adapter;

class SelectionKey {
    Integer groupPosition;
    Integer childPosition;
    final GroupedAppListAdapter adapter;

    public SelectionKey(GroupedAppListAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof SelectionKey) {
            SelectionKey other = (SelectionKey) o;
            // Equality compares only the two positions; the adapter reference plays no part.
            if (groupPosition.equals(other.groupPosition) &&
                    childPosition.equals(other.childPosition)) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Both positions get the same weight, so (1,2) and (2,1) both hash to 51; equals still
        // tells them apart.
        return groupPosition * 17 + childPosition * 17;
    }
}
