/*
 * Callbacks a host activity can implement to learn when a list fragment's contextual action mode
 * opens and closes.
 */
package com.dranetec.android.quickshortcut.app;

public interface ActionModeListener {

	void onActionModeStart(BaseActivitiesFragment fragment);

	void onActionModeEnd(BaseActivitiesFragment fragment);
}
