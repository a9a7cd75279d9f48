package com.dranetec.android.quickshortcut.entity;

/**
 * One icon of an icon pack: the pack's package name and the icon's drawable resource id. Items
 * are ordered by package name only.
 */
public class SortableItem implements Comparable<SortableItem> {
    public String packageName;
    public int iconResource;
    
    public SortableItem () {}
    
    public SortableItem(String packageName, int iconResource) {
	this.setPackageName(packageName);
	this.setIconResource(iconResource);
    }
    
    /**
     * A null argument counts as greater than this item. A null package name on this item throws.
     */
    public int comparePackageName(SortableItem another) {
	return another == null ? -1 : this.packageName.compareTo(another.packageName);
    }
    
    public String getPackageName() { return this.packageName; }
    public int getIconResource() { return this.iconResource; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setIconResource(int iconResource) { this.iconResource = iconResource; }
    
    @Override
    public int compareTo(SortableItem another) {
	return this.comparePackageName(another);
    }
}
