package com.dranetec.android.quickshortcut.logic;

import android.content.Context;

/**
 * Holds context information and provide it on derived classes.
 */
public class ContextHolder {
    /**
     * Set once at construction and never replaced, so every subclass method works against the same
     * Context.
     */
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }
}
