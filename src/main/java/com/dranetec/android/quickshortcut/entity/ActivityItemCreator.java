package com.dranetec.android.quickshortcut.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ActivityItem; it delegates to ActivityItem's Parcel constructor.
 */
final class ActivityItemCreator implements Parcelable.Creator<ActivityItem> {

    @Override
    public ActivityItem createFromParcel(Parcel src) {
	return new ActivityItem(src);
    }

    @Override
    public ActivityItem[] newArray(int size) {
	// Entries stay null; Parcel fills them when reading a typed array.
	return new ActivityItem[size];
    }
}
