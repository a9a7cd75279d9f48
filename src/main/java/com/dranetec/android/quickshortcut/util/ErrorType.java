/*
 * Failure kinds whose name becomes the crash log's first line.
 */
package com.dranetec.android.quickshortcut.util;

public enum ErrorType {
	CRASH,
	FAILED_TO_LOAD
}
