package com.dranetec.android.quickshortcut.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain data holder for one launchable activity; it travels between components as a Parcelable.
 */
public final class ActivityItem implements Parcelable{

    // Fields
    private boolean enabled;
    private boolean selected;
    private boolean pinned;

    private int sortOrder;
    
    private String key;
    private String title;
    private String subtitle;

    private String packageName;
    private String className;

    private Bitmap icon;
    
    // Constructors
    public ActivityItem() {
    	this.enabled = true;
    }
    
    /**
     * Copy constructor: every field is copied, and the icon is duplicated into a new immutable
     * ARGB_8888 bitmap so the copy never shares the source bitmap.
     */
    public ActivityItem(ActivityItem i) {
    	this.key = i.key;
    	this.title = i.title;
    	this.packageName = i.packageName;
    	this.className = i.className;
    	this.subtitle = i.subtitle;
    	this.sortOrder = i.sortOrder;
    	this.selected = i.selected;
    	this.enabled = i.enabled;
    	this.pinned = i.pinned;
    	
    	if (i.icon != null) {
    		this.icon = i.icon.copy(Bitmap.Config.ARGB_8888, false);
    	}
    }
    
    // Public methods
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    public void setClassName(String className) { this.className = className; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setTitle(String title) { this.title = title; }
    public void setKey(String key) { this.key = key; }
    
    public int getSortOrder() { return this.sortOrder; }
    public Bitmap getIcon() { return this.icon; }
    public String getClassName() { return this.className; }
    public String getPackageName() { return this.packageName; }
    public String getSubtitle() { return this.subtitle; }
    public String getTitle() { return this.title; }
    public String getKey() { return this.key; }
    public boolean isSelected() { return this.selected; }
    public boolean isEnabled() { return this.enabled; }
    public boolean isPinned() { return this.pinned; }
    /**
     * Returns "package/class", for example "com.example/com.example.Main", or null when either
     * part is unset.
     */
    public String getComponentString() {
    	String componentString = null;
    	if (getPackageName() != null && getClassName() != null) {
    		componentString = getPackageName() + "/" + getClassName(); 
    	}
    	return componentString;
    }

    // Parcelable
    @Override
    public int describeContents() {
	return 0;
    }

    /**
     * Field order here is the wire format; the private Parcel constructor must read in exactly the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
	dst.writeString(this.key);
	dst.writeString(this.title);
	dst.writeString(this.packageName);
	dst.writeString(this.className);
	dst.writeString(this.subtitle);
	dst.writeInt(sortOrder);
	// Booleans are written as 1 or 0 and read back as "greater than zero".
	dst.writeInt(this.selected ? 1 : 0);
	dst.writeInt(this.enabled ? 1 : 0);
	dst.writeInt(this.pinned ? 1 : 0);
	dst.writeParcelable(this.icon, flags);
    }

    public static final Parcelable.Creator CREATOR = new ActivityItemCreator();
    /**
     * Mirrors writeToParcel field by field; reordering either side corrupts every later field.
     */
    ActivityItem(Parcel src) {
	this.key = src.readString();
	this.title = src.readString();
	this.packageName = src.readString();
	this.className = src.readString();
	this.subtitle = src.readString();
	this.sortOrder = src.readInt();
	this.selected = src.readInt() > 0;
	this.enabled = src.readInt() > 0;
	this.pinned = src.readInt() > 0;
	this.icon = src.readParcelable(Bitmap.class.getClassLoader());
    }
}
