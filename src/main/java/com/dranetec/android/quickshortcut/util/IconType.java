/*
 * Tells icons from cropped thumbnails; only THUMBNAIL has a label, which buildKey adds so that
 * their cache keys differ.
 */
package com.dranetec.android.quickshortcut.util;

enum IconType {
	ICON(null), THUMBNAIL("thumb");

	private String label;

	IconType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public boolean hasLabel() {
		return this.label != null;
	}
}
