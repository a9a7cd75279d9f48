package com.dranetec.android.quickshortcut.entity;

/**
 * Items are ordered by name only; priority plays no part.
 */
public class SortableItem implements Comparable<SortableItem> {
    public String name;
    public int priority;
    
    public SortableItem () {}
    
    public SortableItem(String name, int priority) {
	this.setName(name);
	this.setPriority(priority);
    }
    
    /**
     * A null argument counts as greater than this item. A null name on this item throws.
     */
    public int compareName(SortableItem another) {
	return another == null ? -1 : this.name.compareTo(another.name);
    }
    
    public String getName() { return this.name; }
    public int getPriority() { return this.priority; }
    public void setName(String name) { this.name = name; }
    public void setPriority(int priority) { this.priority = priority; }
    
    @Override
    public int compareTo(SortableItem another) {
	return this.compareName(another);
    }
}
