package com.dranetec.android.quickshortcut.app;

/**
 * Pairs a display name with an icon; toString returns the name so list widgets show it directly.
 */
class ThemeOption {
	final SelectThemeActivity activity;
	public final String name;
	public final int iconResId;

	/**
	 * The icon id is an Integer unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public ThemeOption(SelectThemeActivity activity, String name, Integer iconResId) {
		this.activity = activity;
		this.name = name;
		this.iconResId = iconResId;
	}

	@Override
	public String toString() {
		return name;
	}
}
