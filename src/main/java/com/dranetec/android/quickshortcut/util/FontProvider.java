package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The list rows' typefaces: the system sans-serif in bold and in regular style.
 */
public final class FontProvider
{
    /**
     * Has only static factories and is never instantiated.
     */
    private FontProvider()
    {
    }

    public static Typeface getBoldTypeface(Context context)
    {
        // Both methods return the built-in sans-serif family, so nothing is read from assets.
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public static Typeface getTypeface(Context context)
    {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
