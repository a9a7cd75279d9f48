package com.dranetec.android.quickshortcut.app;

/**
 * Pairs a display name with an index; toString returns the name so list widgets show it directly.
 */
class ThemeOption {
	final SelectThemeActivity activity;
	public final String name;
	public final int index;

	/**
	 * The index is an Integer unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public ThemeOption(SelectThemeActivity activity, String name, Integer index) {
		this.activity = activity;
		this.name = name;
		this.index = index;
	}

	@Override
	public String toString() {
		return name;
	}
}
