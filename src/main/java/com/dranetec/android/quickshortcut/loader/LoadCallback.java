/*
 * Receives notice of a load starting, failing, or completing.
 */
package com.dranetec.android.quickshortcut.loader;

public interface LoadCallback {
    void onLoadStart();
    void onLoadError(Throwable error);
    void onLoadComplete(boolean loaded);
}
