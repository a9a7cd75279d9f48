/*
 * Holds one activity item, a list of child items and a flag marking the last group.
 * getEnabledItems filters the children by isEnabled into a list kept in enabledItems, and
 * clearEnabledItems drops that list.
 */
package com.dranetec.android.quickshortcut.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An activity item together with its child items and a flag marking the last group loaded.
 */
public class ActivityGroup {
	
	// Fields
	private ActivityItem item;
	private List<ActivityItem> items;
	/**
	 * Replaced with a new list on every getEnabledItems call and set back to null by
	 * clearEnabledItems.
	 */
	private List<ActivityItem> enabledItems;
	private boolean last;
	
	// Public methods
	public ActivityItem getItem() { return this.item; }
	public boolean isLast() { return this.last; }
	
	public void setItem(ActivityItem item) { this.item = item; }
	public void setItems(List<ActivityItem> items) { this.items = items; }
	public void setLast(boolean last) { this.last = last; }
	
	public boolean hasItems() {
		// False for both a null list and an empty one.
		return this.items != null && this.items.size() > 0;
	}
	
	public List<ActivityItem> getItems() {
		return this.items;
	}
	
	public synchronized void clearEnabledItems() {
		this.enabledItems = null;
	}
	
	/**
	 * Walks the children in order and keeps those whose isEnabled is true. Returns null when no
	 * item list was set and an empty list when none are enabled.
	 */
	public synchronized List<ActivityItem> getEnabledItems() {
		List<ActivityItem> result = null;
		if (this.items != null) {
			enabledItems = new ArrayList<ActivityItem>();
			Iterator<ActivityItem> i = this.items.iterator();			
			while (i.hasNext()) {
				ActivityItem item = i.next();
				if (item.isEnabled()) {
					enabledItems.add(item);
				}
			}
			result = this.enabledItems;
		}
		return result;
	}
}
