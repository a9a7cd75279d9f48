/*
 * Fragment pager adapter whose pages are grouped activities, general activities, favorites and
 * history at positions 0 to 3. Each page fragment is cached in a map keyed by position. getItem,
 * instantiateItem and registerFragment fill the map, and destroyItem removes one page at a time.
 * updateFragments reaches the cached first two pages to set their search mode, while the tab count
 * and titles come from a string array resource.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.app.FavoritesFragment;
import com.dranetec.android.quickshortcut.app.GeneralActivitiesFragment;
import com.dranetec.android.quickshortcut.app.GroupedActivitiesFragment;
import com.dranetec.android.quickshortcut.app.HistoryFragment;

import java.util.HashMap;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * These placeholder titles are replaced in the constructor by the label_tabs array, whose
     * length sets the page count.
     */
    private String [] tabTitles = { "1", "2", "3", "4" };
    /**
     * Keyed by page position; registerFragment maps each fragment type to the same numbers.
     */
    private HashMap<Integer, Fragment> fragments;

    @SuppressLint("UseSparseArrays")
    public TabPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        tabTitles = c.getResources().getStringArray(R.array.label_tabs);
        fragments = new HashMap<Integer, Fragment>();
    }

    /**
     * Valid indices run from 0 to the title count minus one; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTabTitle(int i) {
        return tabTitles[i];
    }

    public void registerFragment(Fragment f) {
        // Caches the fragment under the position its type occupies in getItem. A null or unknown
        // fragment is ignored, and a second fragment of the same type replaces the first.
        if (f != null) {
            int type;
            if (f instanceof GroupedActivitiesFragment) {
                type = 0;
            } else if (f instanceof GeneralActivitiesFragment) {
                type = 1;
            } else if (f instanceof FavoritesFragment) {
                type = 2;
            } else if (f instanceof HistoryFragment){
                type = 3;
            } else {
                return;
            }

            fragments.put(type, f);
        }
    }

    public void updateFragments(boolean fullRefresh) {
        // Only the first two pages have a search mode, and any of them not cached at the moment is
        // skipped. The casts rely on keys 0 and 1 holding those two fragment types.
        if (fragments.containsKey(0)) {
            ((GroupedActivitiesFragment)fragments.get(0)).setSearchMode(fullRefresh);
        }
        if (fragments.containsKey(1)) {
            ((GeneralActivitiesFragment)fragments.get(1)).setSearchMode(fullRefresh);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the page from the cache keeps updateFragments from reaching a fragment whose
        // page has been detached.
        fragments.remove(position);
    }

    /**
     * A page that comes back after destroyItem is re-attached without getItem, so it is cached here
     * again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call returns either the fragment the FragmentManager already holds for this
        // page or a new one from getItem.
        Object f = super.instantiateItem(container, position);
        fragments.put(position, (Fragment) f);
        return f;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Each case returns the cached fragment, or creates and caches a new one; positions
        // outside 0 to 3 return null.
        switch(position) {
            case 0:
                if (fragments.containsKey(position)) {
                    f = fragments.get(position);
                } else {
                    f = new GroupedActivitiesFragment();
                    fragments.put(position, f);
                }
                break;
            case 1:
                if (fragments.containsKey(position)) {
                    f = fragments.get(position);
                } else {
                    f = new GeneralActivitiesFragment();
                    fragments.put(position, f);
                }
                break;
            case 2:
                if (fragments.containsKey(position)) {
                    f = fragments.get(position);
                } else {
                    f = new FavoritesFragment();
                    fragments.put(position, f);
                }
                break;
            case 3:
                if (fragments.containsKey(position)) {
                    f = fragments.get(position);
                } else {
                    f = new HistoryFragment();
                    fragments.put(position, f);
                }
                break;
        }
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }
}
