/*
 * Rebuilds LogDetail objects through LogDetail's Parcel constructor and gives Android typed arrays
 * of them.
 */
package com.dranetec.android.quickshortcut.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class LogDetailCreator implements Parcelable.Creator<LogDetail> {
    @Override
    public LogDetail createFromParcel(Parcel src) {
	return new LogDetail(src);
    }

    @Override
    public LogDetail[] newArray(int size) {
	return new LogDetail[size];
    }
}
