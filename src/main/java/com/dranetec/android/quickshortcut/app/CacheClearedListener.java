/*
 * Implements ClearCallback so that, once a cache clear reports completion, a short toast with
 * msg_cache_cleared appears using the Context given at construction.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Context;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.ClearCallback;

final class CacheClearedListener implements ClearCallback {
	final Context context;

	CacheClearedListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCacheCleared() {
		Toast.makeText(context, R.string.msg_cache_cleared, Toast.LENGTH_SHORT).show();
	}
}
