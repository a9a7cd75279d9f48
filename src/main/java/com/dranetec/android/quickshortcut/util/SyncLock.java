/*
 * Holds one process-wide monitor object, which ShortcutHelper synchronizes on around
 * package-manager queries.
 */
package com.dranetec.android.quickshortcut.util;

public class SyncLock
{
    public static final Object LOCK = new Object();
}
