/*
 * Describes one theme package: label, preview resource, icon and its icon entries, plus a loading
 * flag. Only package name, preview resource and label travel through a Parcel, written and read in
 * the same order.
 */
package com.dranetec.android.quickshortcut.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme entry; only package name, preview resource and label survive parcelling, while icon,
 * entries and the loading flag are dropped.
 */
public final class Theme implements Parcelable {

    // Fields
    private boolean loading;
    private int previewResource;
    /**
     * Package-private so other classes in this package, such as the theme comparator, read them
     * directly.
     */
    String packageName;
    String label;
    
    private Drawable icon;
    private List<SortableItem> entries;

    // Constructors
    public Theme() {
	// "-" is the placeholder for a missing label; hasLabel treats it like an empty one.
	this.label = "-";
    }

    /**
     * Reads in the same order writeToParcel writes: package name, preview resource, label.
     */
    public Theme(Parcel src) {
	this.packageName = src.readString();
	this.previewResource = src.readInt();
	this.label = src.readString();
    }

    // Public methods
    public void setPreviewResource(int value) { this.previewResource = value; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setEntries(List<SortableItem> entries) { this.entries = entries; }
    public void setLoading(boolean loading) { this.loading = loading; }
    public void setLabel(String label) { this.label = label; }
    
    public int getPreviewResource() { return this.previewResource; }
    public String getPackageName() { return this.packageName; }
    public boolean isLoading() { return this.loading; }
    public Drawable getIcon() { return this.icon; }
    /**
     * When no entries were set, each call returns a new empty list, so items added to it are not
     * kept on the theme.
     */
    public List<SortableItem> getEntries() { return entries == null ? new ArrayList<>() : entries; }
    public String getLabel() { return this.label; }

    public boolean hasLabel() {
	// False for null, "" and the "-" placeholder.
	return !TextUtils.isEmpty(label) && !label.equals("-");
    }

    public boolean hasPreview(){
	// Resource ids are positive, so the default 0 means no preview was set.
	return this.previewResource > 0;
    }

    // Parcelable
    @Override
    public int describeContents(){
	return 0;
    }
    @Override
    public void writeToParcel(Parcel dst, int flags) {
	dst.writeString(this.packageName);
	dst.writeInt(this.previewResource);
	dst.writeString(this.label);
    }
    /**
     * ThemeCreator rebuilds themes by calling the Parcel constructor, so only the three parceled
     * fields come back.
     */
    public static final Parcelable.Creator<Theme> CREATOR = new ThemeCreator();
}
