/*
 * Applies the app's horizontal slide animations to activity changes. Forward brings the new screen
 * in from the right and pushes the old one out to the left, and backward does the reverse. Each
 * direction has identical overloads for Activity and FragmentActivity. Call them right after
 * starting or finishing an activity, because the platform applies the override to the transition
 * that is pending at that moment.
 */
package com.dranetec.android.quickshortcut.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.dranetec.android.quickshortcut.R;

public final class ActivityTransitions
{
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void slideForward(Activity activity)
    {
        // Does nothing for a null activity or below API level 5, where overridePendingTransition
        // is not available.
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Behaves the same as the Activity overload. A FragmentActivity argument binds here because it
     * is the more specific type.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void slideForward(FragmentActivity activity)
    {
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void slideBackward(Activity activity)
    {
        // Mirrors slideForward with the enter and exit animations swapped, so the previous screen
        // returns from the left.
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void slideBackward(FragmentActivity activity)
    {
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
