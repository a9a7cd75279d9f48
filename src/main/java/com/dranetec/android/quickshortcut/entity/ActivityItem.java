/*
 * Describes one launchable activity: label, package and class names, creation text, icon and three
 * flags. It can be copied with the copy constructor or sent through a Parcel. writeToParcel and
 * the Parcel constructor must agree on field order for a parceled item to come back intact.
 */
package com.dranetec.android.quickshortcut.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityItem implements Parcelable{

    // Fields
    private boolean enabled;
    private boolean installed;
    private boolean last;

    private int iconResource;
    
    // the app's label, or the name the user gave the shortcut
    private String label;
    private String activityLabel;
    private String createdAt;

    private String packageName;
    private String className;

    private Bitmap icon;
    
    // Constructors
    public ActivityItem() {
    	// Only enabled starts true; installed and last default to false and iconResource to 0.
    	this.enabled = true;
    }
    
    /**
     * Strings are shared with the source item, while a non-null icon gets its own immutable
     * ARGB_8888 copy. Changes to one item's bitmap do not reach the other, and recycling the
     * source icon leaves the copy usable.
     */
    public ActivityItem(ActivityItem i) {
    	this.label = i.label;
    	this.activityLabel = i.activityLabel;
    	this.packageName = i.packageName;
    	this.className = i.className;
    	this.createdAt = i.createdAt;
    	this.iconResource = i.iconResource;
    	this.installed = i.installed;
    	this.enabled = i.enabled;
    	this.last = i.last;
    	
    	if (i.icon != null) {
    		this.icon = i.icon.copy(Bitmap.Config.ARGB_8888, false);
    	}
    }
    
    // Public methods
    public void setIconResource(int iconResource) { this.iconResource = iconResource; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    public void setClassName(String className) { this.className = className; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setLast(boolean last) { this.last = last; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setActivityLabel(String activityLabel) { this.activityLabel = activityLabel; }
    public void setLabel(String label) { this.label = label; }
    
    public int getIconResource() { return this.iconResource; }
    public Bitmap getIcon() { return this.icon; }
    public String getClassName() { return this.className; }
    public String getPackageName() { return this.packageName; }
    public String getCreatedAt() { return this.createdAt; }
    public String getActivityLabel() { return this.activityLabel; }
    public String getLabel() { return this.label; }
    public boolean isInstalled() { return this.installed; }
    public boolean isEnabled() { return this.enabled; }
    public boolean isLast() { return this.last; }
    /**
     * Joins package and class with a slash, for example package "a.b" and class "a.b.Main" give
     * "a.b/a.b.Main". Returns null if either part is null.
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
     * Writes five strings, then iconResource and the three booleans as ints of 1 or 0, then the
     * icon. The Parcel constructor reads them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
	dst.writeString(this.label);
	dst.writeString(this.activityLabel);
	dst.writeString(this.packageName);
	dst.writeString(this.className);
	dst.writeString(this.createdAt);
	dst.writeInt(iconResource);
	dst.writeInt(this.installed ? 1 : 0);
	dst.writeInt(this.enabled ? 1 : 0);
	dst.writeInt(this.last ? 1 : 0);
	dst.writeParcelable(this.icon, flags);
    }

    /**
     * The object Android looks up by this field name to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<ActivityItem> CREATOR = new ActivityItemCreator();
    ActivityItem(Parcel src) {
	this.label = src.readString();
	this.activityLabel = src.readString();
	this.packageName = src.readString();
	this.className = src.readString();
	this.createdAt = src.readString();
	this.iconResource = src.readInt();
	// Any positive int reads back as true, so the 1 and 0 written by writeToParcel restore the
	// original flags.
	this.installed = src.readInt() > 0;
	this.enabled = src.readInt() > 0;
	this.last = src.readInt() > 0;
	// A null icon written by writeParcelable is read back as null.
	this.icon = src.readParcelable(Bitmap.class.getClassLoader());
    }
}
