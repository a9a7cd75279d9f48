package com.dranetec.android.quickshortcut.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An activity item together with its child items and an expanded flag.
 */
public class ActivityGroup {
	
	// Fields
	private ActivityItem item;
	private List items;
	private List enabledItems;
	private boolean expanded;
	
	// Public methods
	public ActivityItem getItem() { return this.item; }
	public boolean isExpanded() { return this.expanded; }
	
	public void setItem(ActivityItem item) { this.item = item; }
	public void setItems(List items) { this.items = items; }
	public void setExpanded(boolean expanded) { this.expanded = expanded; }
	
	public boolean hasItems() {
		return this.items != null && this.items.size() > 0;
	}
	
	public List getItems() {
		return this.items;
	}
	
	public synchronized void clearEnabledItems() {
		this.enabledItems = null;
	}
	
	/**
	 * Rebuilds the enabled subset on every call; returns null when items is null. The returned
	 * list is the stored field, so a later call or clearEnabledItems replaces it.
	 */
	public synchronized List getEnabledItems() {
		List result = null;
		if (this.items != null) {
			enabledItems = new ArrayList();
			Iterator i = this.items.iterator();			
			while (i.hasNext()) {
				ActivityItem item = (ActivityItem) i.next();
				if (item.isEnabled()) {
					enabledItems.add(item);
				}
			}
			result = this.enabledItems;
		}
		return result;
	}
}
