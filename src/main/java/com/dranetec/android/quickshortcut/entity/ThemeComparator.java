package com.dranetec.android.quickshortcut.entity;

import java.util.Comparator;

public class ThemeComparator implements Comparator<Theme> {
	
	/**
	 * Orders themes by label, then package name. Invalid themes sort last, and two invalid themes are
	 * equal.
	 */
	public int compareThemes(Theme lhs, Theme rhs) {
		int result = 0;
		
		// Null or incomplete LHS sorts last
		if (lhs == null || lhs.label == null || lhs.packageName == null) {
			result = (rhs == null || rhs.label == null || rhs.packageName == null) ? 0 : 1;
		}
		// Null or incomplete RHS sorts last
		else if (rhs == null || rhs.label == null || rhs.packageName == null) {
			result = -1;
		}
		// Compare by label, then by package name
		else {
			result = lhs.label.compareTo(rhs.label);
			if (result == 0) {
				result = lhs.packageName.compareTo(rhs.packageName);
			}
		}
		
		return result;
	}

    @Override
    public int compare(Theme arg0, Theme arg1) {
	return compareThemes(arg0, arg1);
    }
}
