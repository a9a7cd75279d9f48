package com.dranetec.android.quickshortcut.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.LocaleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Business logic class for loading icon pack.
 */
public class IconPackLoader extends ContextHolder {
    private static final String TAG = IconPackLoader.class.getSimpleName();
    /**
     * Initialised during construction after super runs, so getContext already holds the Context
     * passed in.
     */
    private PackageManager packageManager = getContext().getPackageManager();

    public IconPackLoader(Context context) {
        super(context);
    }

    /**
     * Find array id
     * @param res Resources
     * @param pkg Package
     * @param name Array name
     * @return Resource id
     */
    private int resolveArrayId(Resources res, ApplicationInfo pkg, String name) {
        // Returns 0 when the array does not exist in that package; callers test this with
        // isValidId.
        return resolveResourceId(res, "array", pkg, name);
    }

    /**
     * Find resource id
     * @param res Resources
     * @param resourceType Resource type
     * @param pkg Package
     * @param name Resource name
     * @return Resource id
     */
    private int resolveResourceId(Resources res, String resourceType, ApplicationInfo pkg, String name) {
        return res.getIdentifier(name, resourceType, pkg.packageName);
    }

    /**
     * Loads from drawable.xml
     * @param all All items
     * @param am AssetManager
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromDrawable(Map<String, SortableItem> all, AssetManager am, Resources res, ApplicationInfo pkg) {
        try {
            // Lists only the top level of the assets folder, so drawable.xml in a subfolder is not
            // found.
            String[] files = am.list("");
            List<String> fileList = Arrays.asList(files);

            if (!fileList.contains("drawable.xml")) {
                AppLog.verbose(TAG, "loadFromDrawable: drawable.xml not found: " + pkg.packageName);
                return;
            }
            AppLog.verbose(TAG, "loadFromDrawable: Found drawable.xml in assets: " + pkg.packageName);

            // Get the asset and parse xml resource.
            InputStream inputStream = am.open("drawable.xml");

            // Prepares pull parser.
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setNamespaceAware(true);
            XmlPullParser xpp = xppf.newPullParser();
            // Parsing stops at the first malformed tag, keeping only items added before it; the
            // input stream is closed once the whole file is read.
            xpp.setInput(inputStream, "UTF-8");

            // Starts parsing tags.
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = null;
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = xpp.getName();
                    if ("item".equals(tag)) {
                        // Only item tags carrying a drawable attribute are used; every other tag
                        // is skipped.
                        parseItem(xpp, res, pkg, tag, "item", "drawable", all);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }

                event = xpp.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            AppLog.warn(TAG, "loadFromDrawable: XmlPullParserException: " + pkg.packageName, e);
        } catch(IOException e) {
            AppLog.warn(TAG, "loadFromDrawable: IOException: " + pkg.packageName, e);
        }
    }

    /**
     * Loads icon packs from icon_pack string array.
     * @param all All items
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromIconPack(Map<String, SortableItem> all, Resources res, ApplicationInfo pkg) {
        // Reads the icon_pack string array, where each entry is the name of a drawable in the same
        // package; names that do not resolve are skipped.
        int iconPackResId = resolveArrayId(res, pkg, "icon_pack");
        if (isValidId(iconPackResId)) {
            String[] iconNames = res.getStringArray(iconPackResId);
            AppLog.verbose(TAG, "Loading icons... loadFromIconPack: Got icon names from StringArray: " + pkg.packageName);
            if (iconNames != null) {
                for (String name : iconNames) {
                    int iconResId = resolveDrawableId(res, pkg, name);
                    if (isValidId(iconResId)) {
                        SortableItem item = new SortableItem(pkg.packageName, iconResId);
                        // Keyed by icon name, so a later source with the same name replaces this
                        // entry while the map keeps its first insertion position.
                        all.put(name, item);
                    }
                }
            }
        }
    }

    /**
     * Checks resource id is valid.
     * @param resId Resource id
     * @return True if resource id is valid, otherwise false.
     */
    private boolean isValidId(int resId) {
        // getIdentifier returns 0 when a resource is not found, so 0 is the only invalid id.
        return (resId != 0);
    }

    /**
     * Parses item tag.
     * @param xpp Pull parser
     * @param res Resources
     * @param pkg Package
     * @param tagName Tag name
     * @param searchTagName Tag name to search
     * @param attrName Attribute name
     * @param all All items
     * @return True if attribute found, otherwise false.
     */
    private boolean parseItem(XmlPullParser xpp, Resources res, ApplicationInfo pkg, String tagName, String searchTagName, String attrName, Map<String, SortableItem> all) {
        boolean found = false;
        if (searchTagName.equals(tagName)) {
            // A null namespace matches the attribute regardless of namespace prefix.
            String iconName = xpp.getAttributeValue(null, attrName);
            // Missing or empty attributes are skipped without a lookup.
            if (!TextUtils.isEmpty(iconName)) {
                int iconResId = resolveDrawableId(res, pkg, iconName);
                if (isValidId(iconResId)) {
                    SortableItem item = new SortableItem(pkg.packageName, iconResId);
                    all.put(iconName, item);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Find drawable id
     * @param res Resources
     * @param pkg Package
     * @param name Drawable name
     * @return Resource id
     */
    private int resolveDrawableId(Resources res, ApplicationInfo pkg, String name) {
        return resolveResourceId(res, "drawable", pkg, name);
    }

    /**
     * Loads from appfilter.xml
     * @param all All items
     * @param am AssetManager
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromAppFilter(Map<String, SortableItem> all, AssetManager am, Resources res, ApplicationInfo pkg) {
        try {
            String[] files = am.list("");
            List<String> fileList = Arrays.asList(files);

            if (!fileList.contains("appfilter.xml")) {
                AppLog.verbose(TAG, "loadFromAppFilter: appfilter.xml not found: " + pkg.packageName);
                return;
            }
            AppLog.verbose(TAG, "loadFromAppFilter: Found appfilter.xml in assets: " + pkg.packageName);

            // Get the asset and parse xml resource.
            InputStream inputStream = am.open("appfilter.xml");

            // Prepares pull parser.
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setNamespaceAware(true);
            XmlPullParser xpp = xppf.newPullParser();
            xpp.setInput(inputStream, "UTF-8");

            // Starts parsing tags.
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = null;
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = xpp.getName();
                    // Tries item with drawable first, then Image with img, so both layouts are
                    // accepted and a tag gives at most one entry.
                    if (!parseItem(xpp, res, pkg, tag, "item", "drawable", all)) {
                        parseItem(xpp, res, pkg, tag, "Image", "img", all);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }

                event = xpp.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            AppLog.warn(TAG, "loadFromAppFilter: XmlPullParserException: " + pkg.packageName, e);
        } catch(IOException e) {
            AppLog.warn(TAG, "loadFromAppFilter: IOException: " + pkg.packageName, e);
        }
    }

    /**
     * Loads icons which are defined with 'theme_iconpack' array name.
     * @param all All items
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromThemeIconPack(Map<String, SortableItem> all, Resources res, ApplicationInfo pkg) {
        // Same handling as icon_pack, but reads the theme_iconpack array.
        int iconPackResId = resolveArrayId(res, pkg, "theme_iconpack");
        if (isValidId(iconPackResId)) {
            String[] iconNames = res.getStringArray(iconPackResId);
            if (iconNames != null) {
                for (String name : iconNames) {
                    int iconResId = resolveDrawableId(res, pkg, name);
                    if (isValidId(iconResId)) {
                        SortableItem item = new SortableItem(pkg.packageName, iconResId);
                        all.put(name, item);
                    }
                }
            }
        }
    }

    /**
     * Find XML id
     * @param res Resources
     * @param pkg Package
     * @param name Resource name
     * @return Resource id
     */
    private int resolveXmlId(Resources res, ApplicationInfo pkg, String name) {
        return resolveResourceId(res, "xml", pkg, name);
    }

    /**
     * Loads from appfilter in res/xml
     * @param all All items
     * @param am AssetManager
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromAppFilterResXml(Map<String, SortableItem> all, AssetManager am, Resources res, ApplicationInfo pkg) {
        try {
            int xmlResId = resolveXmlId(res, pkg, "appfilter");
            if (isValidId(xmlResId)) {
                AppLog.verbose(TAG, "loadFromAppFilterResXml: Found appfilter in res/xml: " + pkg.packageName);

                XmlResourceParser xml = res.getXml(xmlResId);
                int event = xml.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = null;
                    switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xml.getName();
                        if (!parseItem(xml, res, pkg, tag, "item", "drawable", all)) {
                            parseItem(xml, res, pkg, tag, "Image", "img", all);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                    }

                    event = xml.next();
                } // end while.
                xml.close();
            }
        } catch (XmlPullParserException e) {
            AppLog.warn(TAG, "loadFromAppFilterResXml: XmlPullParserException: " + pkg.packageName, e);
        } catch(IOException e) {
            AppLog.warn(TAG, "loadFromAppFilterResXml: IOException: " + pkg.packageName, e);
        }
    }

    /**
     * Loads from misc_icons
     * This is only for 'kov.adwtheme.ap7' dedicated.
     * @param all All items
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromMiscIcons(Map<String, SortableItem> all, Resources res, ApplicationInfo pkg) {
        // Work around for kov.adwtheme.ap7.
        if ("kov.adwtheme.ap7".equals(pkg.packageName)) {
            int iconPackResId = resolveArrayId(res, pkg, "misc_icons");
            if (isValidId(iconPackResId)) {
                String[] iconNames = res.getStringArray(iconPackResId);
                if (iconNames != null) {
                    for (String name : iconNames) {
                        int iconResId = resolveDrawableId(res, pkg, name);
                        if (isValidId(iconResId)) {
                            SortableItem item = new SortableItem(pkg.packageName, iconResId);
                            all.put(name, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads from appmap.xml
     * @param all All items
     * @param am AssetManager
     * @param res Resources
     * @param pkg Package
     */
    private void loadFromAppmapResXml(Map<String, SortableItem> all, AssetManager am, Resources res, ApplicationInfo pkg) {
        try {
            int xmlResId = resolveXmlId(res, pkg, "appmap");
            if (isValidId(xmlResId)) {
                AppLog.verbose(TAG, "loadFromAppmapResXml: Found appmap in res/xml: " + pkg.packageName);

                XmlResourceParser xml = res.getXml(xmlResId);
                int event = xml.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = null;
                    switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xml.getName();
                        parseItem(xml, res, pkg, tag, "item", "name", all);
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                    }

                    event = xml.next();
                } // end while.
                xml.close();
            }
        } catch (XmlPullParserException e) {
            AppLog.warn(TAG, "loadFromAppmapResXml: XmlPullParserException: " + pkg.packageName, e);
        } catch(IOException e) {
            AppLog.warn(TAG, "loadFromAppmapResXml: IOException: " + pkg.packageName, e);
        }
    }

    /**
     * Collects drawables from every known icon pack layout for the given package. Sources run in a
     * fixed order and share one map, so duplicate names take the last source's resource while
     * keeping the first position. An unknown package logs an error and returns an empty list.
     */
    public List<SortableItem> loadIcons(String packageName) {
        Map<String, SortableItem> all = new LinkedHashMap<String, SortableItem>();
        try {
            ApplicationInfo pkg = packageManager.getApplicationInfo(packageName, 0);
            // A context for the pack is needed to reach its assets and resources; flags 0 load
            // resources only, without running the pack's code.
            Context otherAppContext = getContext().createPackageContext(pkg.packageName, 0);
            AssetManager am = otherAppContext.getAssets();
            Resources res = otherAppContext.getResources();

            AppLog.verbose(TAG, "Loading icons... loadForAP7: " + packageName);
            loadFromMiscIcons(all, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromIconPack: " + packageName);
            loadFromIconPack(all, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromThemeIconPack: " + packageName);
            loadFromThemeIconPack(all, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromDrawable: " + packageName);
            loadFromDrawable(all, am, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromAppFilter: " + packageName);
            loadFromAppFilter(all, am, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromAppFilterResXml: " + packageName);
            loadFromAppFilterResXml(all, am, res, pkg);

            AppLog.verbose(TAG, "Loading icons... loadFromAppmapResXml: " + packageName);
            loadFromAppmapResXml(all, am, res, pkg);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(TAG, "Failed to find", e);
        }

        // Without sorting, order follows first insertion across the sources above.
        List<SortableItem> loadedItems = new ArrayList<SortableItem>(all.values());
        if (LocaleUtils.isPreloadEnabled()) {
            AppLog.verbose(TAG, "Loading icons... sorting: " + packageName);
            Collections.sort(loadedItems);
        }
        return loadedItems;
    }
}
