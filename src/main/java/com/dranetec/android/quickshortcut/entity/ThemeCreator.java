/*
 * Rebuilds Theme objects through Theme's Parcel constructor and gives Android typed Theme arrays.
 */
package com.dranetec.android.quickshortcut.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeCreator implements Parcelable.Creator<Theme> {

    @Override
    public Theme createFromParcel(Parcel src) {
	return new Theme(src);
    }

    @Override
    public Theme[] newArray(int size) {
	return new Theme[size];
    }
}
