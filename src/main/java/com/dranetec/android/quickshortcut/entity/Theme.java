package com.dranetec.android.quickshortcut.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme entry; only category, count and label survive parcelling, while icon, entries and active
 * are dropped.
 */
public final class Theme implements Parcelable {

    // Fields
    private boolean active;
    private int count;
    String category;
    String label;
    
    private Drawable icon;
    private List entries;

    // Constructors
    public Theme() {
	// "-" is the placeholder for no label; hasLabel treats it as empty.
	this.label = "-";
    }

    /**
     * Reads in the same order writeToParcel writes: category, count, label.
     */
    public Theme(Parcel src) {
	this.category = src.readString();
	this.count = src.readInt();
	this.label = src.readString();
    }

    // Public methods
    public void setCount(int value) { this.count = value; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public void setCategory(String category) { this.category = category; }
    public void setEntries(List entries) { this.entries = entries; }
    public void setActive(boolean active) { this.active = active; }
    public void setLabel(String label) { this.label = label; }
    
    public int getCount() { return this.count; }
    public String getCategory() { return this.category; }
    public boolean isActive() { return this.active; }
    public Drawable getIcon() { return this.icon; }
    /**
     * Never returns null; with no entries it hands back a fresh empty list that is not stored.
     */
    public List getEntries() { return entries == null ? new ArrayList() : entries; }
    public String getLabel() { return this.label; }

    public boolean hasLabel() {
	// False for null, empty, or the "-" placeholder.
	return !TextUtils.isEmpty(label) && !label.equals("-");
    }

    public boolean hasCount(){
	return this.count > 0;
    }

    // Parcelable
    @Override
    public int describeContents(){
	return 0;
    }
    @Override
    public void writeToParcel(Parcel dst, int flags) {
	dst.writeString(this.category);
	dst.writeInt(this.count);
	dst.writeString(this.label);
    }
    public static final Parcelable.Creator<Theme> CREATOR = new ThemeCreator();
}
