/*
 * Finds installed icon and theme packages in the background and shows them in
 * SelectThemeActivity's grid. loadThemes queries ten launcher-theme intents and keeps one entry
 * per package. It then reads each package's resources and its themecfg.xml asset to fill in a
 * label and a preview image, skips encrypted configs, sorts the result and caches it in
 * App.iconMap. Progress shows as "added / total", and showThemes fills the grid on the UI thread.
 * A later run reuses the cache unless refresh is set.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.entity.ThemeComparator;
import com.dranetec.android.quickshortcut.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ThemeLoadTask extends AsyncTask<Void, Integer, List<Theme>> {
	final SelectThemeActivity activity;
	/**
	 * The number of distinct packages found. It is written on the worker thread before any
	 * publishProgress and read in updateProgressText.
	 */
	private int total;
	private boolean refresh;

	public ThemeLoadTask(final SelectThemeActivity activity, boolean refresh) {
		this.activity = activity;
		this.refresh = refresh;
	}

	/**
	 * The last label fallback: it uses the package manager's application label with newlines
	 * removed, and leaves an empty label unset.
	 */
	private void setNameFromAppLabel(Theme theme, PackageManager pm, Resources res,
			ApplicationInfo ri) {
		String label = pm.getApplicationLabel(ri).toString();
		if (!TextUtils.isEmpty(label)) {
			theme.setLabel(label.replaceAll("\n", ""));
			AppLog.verbose(SelectThemeActivity.TAG, "Set theme name from app name: "
					+ ri.packageName);
		}
	}

	/**
	 * The text of the first themeName element that is non-empty becomes the label. The flag clears
	 * at any end tag, and any failure, such as a missing asset or malformed XML, leaves the label
	 * unset.
	 */
	private void setNameFromThemeConfig(Theme theme, AssetManager am, Resources res,
			ApplicationInfo ri) {
		try {
			InputStream is = am.open("themecfg.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			boolean inTheme = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("themeName".equals(parser.getName())) {
						inTheme = true;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (inTheme) {
						String value = parser.getText();
						if (!TextUtils.isEmpty(value)) {
							AppLog.verbose(SelectThemeActivity.TAG,
									"Set theme name from GO themecfg's themeName: " + ri.packageName);
							theme.setLabel(value);
							break;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (inTheme) {
						inTheme = false;
					}
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * getIdentifier returns 0 when the package has no theme_title string, so nothing is set in
	 * that case.
	 */
	private void setNameFromStringResource(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("theme_title", "string", ri.packageName);
		if (resId > 0) {
			AppLog.verbose(SelectThemeActivity.TAG, "Set theme name from theme_title: "
					+ ri.packageName);
			String value = res.getString(resId);
			theme.setLabel(value);
		}
	}

	/**
	 * Checks only the root of the package's assets, and treats a listing failure as having no
	 * config.
	 */
	private boolean hasThemeConfig(AssetManager am, ApplicationInfo ri) {
		try {
			String[] assets = am.list("");
			AppLog.verbose(SelectThemeActivity.TAG, "assets in " + ri.packageName);
			if (AppLog.isLoggable()) {
				for (String name : assets) {
					AppLog.verbose(SelectThemeActivity.TAG, "asset: " + ri.packageName + ": " + name);
				}
			}
			return Arrays.asList(assets).contains("themecfg.xml");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns true only when an encrypt element's text is exactly "1": <encrypt>1</encrypt> gives
	 * true, while "true" or " 1" gives false. A missing or unparsable config also gives false.
	 */
	private boolean isThemeEncrypted(AssetManager am, Resources res, ApplicationInfo ri) {
		boolean encrypted = false;
		try {
			InputStream is = am.open("themecfg.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			boolean inEncrypt = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("encrypt".equals(parser.getName())) {
						inEncrypt = true;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (inEncrypt) {
						String value = parser.getText();
						if ("1".equals(value)) {
							encrypted = true;
							break;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (inEncrypt) {
						inEncrypt = false;
					}
				}
				eventType = parser.next();
			}
			is.close();
			return encrypted;
		} catch (Exception e) {
			// do nothing
		}
		return encrypted;
	}

	/**
	 * Scans preview elements in order, using the first whose img1 attribute names a drawable that
	 * exists in the theme package; later preview elements are tried if an earlier one doesn't
	 * resolve.
	 */
	private void setPreviewFromThemeConfig(Theme theme, AssetManager am, Resources res,
			ApplicationInfo ri) {
		try {
			InputStream is = am.open("themecfg.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("preview".equals(parser.getName())) {
						String value = parser.getAttributeValue(null, "img1");
						if (!TextUtils.isEmpty(value)) {
							int resId = res.getIdentifier(value, "drawable", ri.packageName);
							if (resId > 0) {
								theme.setPreviewResource(resId);
								break;
							}
						}
					}
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Uses the first name in the package's wallpapersA string array as a drawable name; a missing
	 * array or a blank first entry leaves the preview unset.
	 */
	private void setPreviewFromWallpapers(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("wallpapersA", "array", ri.packageName);
		String[] names;
		if (resId != 0) {
			names = res.getStringArray(resId);
			if (names != null && names.length > 0) {
				AppLog.verbose(SelectThemeActivity.TAG, "theme preview: " + ri.packageName + ": "
						+ names[0]);

				if (!TextUtils.isEmpty(names[0])) {
					resId = res.getIdentifier(names[0], "drawable", ri.packageName);
					if (resId > 0) {
						theme.setPreviewResource(resId);
					}
				}
			}
		}
	}

	/**
	 * Here theme_preview1 is a string resource holding a drawable name, not the drawable itself.
	 */
	private void setPreviewFromPreviewOne(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("theme_preview1", "string", ri.packageName);
		if (resId != 0) {
			String path = res.getString(resId);
			AppLog.verbose(SelectThemeActivity.TAG, "theme preview: " + ri.packageName + ": " + path);
			if (!TextUtils.isEmpty(path)) {
				resId = res.getIdentifier(path, "drawable", ri.packageName);
				if (resId > 0) {
					theme.setPreviewResource(resId);
				}
			}
		}
	}

	/**
	 * Looks up a drawable named theme_preview directly.
	 */
	private void setPreviewFromThemePreview(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("theme_preview", "drawable", ri.packageName);
		if (resId != 0 && resId > 0) {
			theme.setPreviewResource(resId);
		}
	}

	/**
	 * Looks up a drawable named theme_preview_1 directly.
	 */
	private void setPreviewFromPreviewTwo(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("theme_preview_1", "drawable", ri.packageName);
		if (resId > 0) {
			theme.setPreviewResource(resId);
		}
	}

	/**
	 * The second label source, tried only when theme_title gave none.
	 */
	private void setNameFromThemeName(Theme theme, Resources res, ApplicationInfo ri) {
		int resId = res.getIdentifier("theme_name", "string", ri.packageName);
		if (resId > 0) {
			AppLog.verbose(SelectThemeActivity.TAG, "Set theme name from theme_name: " + ri.packageName);
			String value = res.getString(resId);
			theme.setLabel(value);
		}
	}

	protected List<Theme> loadThemes(Void... params) {
		ArrayList<Theme> items;
		// Rebuilds when nothing is cached or a refresh was asked for; the cache stays null until
		// the new map is filled at the end.
		if (App.iconMap == null || refresh) {
			App.iconMap = null;
			items = new ArrayList<Theme>();
			LinkedHashMap<String, ApplicationInfo> packages;
			packages = new LinkedHashMap<String, ApplicationInfo>();
			Intent installIntent = new Intent("com.gau.go.launcherex.theme");
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> resolves = pm.queryIntentActivities(installIntent, 0);
			List<ResolveInfo> adwLauncherApps = pm
					.queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0);
			List<ResolveInfo> adwLauncherThemes = pm
					.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
			Intent getAnddoesThemes = new Intent("android.intent.action.MAIN").addCategory("com.anddoes.launcher.THEME");
			List<ResolveInfo> anddoesThemes = pm
					.queryIntentActivities(getAnddoesThemes, 0);
			Intent getTeslaThemes = new Intent("android.intent.action.MAIN").addCategory("com.teslacoilsw.launcher.THEME");
			List<ResolveInfo> teslaThemes = pm
					.queryIntentActivities(getTeslaThemes, 0);
			Intent getADWContributorThemes = new Intent("android.intent.action.MAIN").addCategory("com.fede.launcher.THEME_ICONPACK");
			List<ResolveInfo> ADWContributorThemes = pm
					.queryIntentActivities(getADWContributorThemes, 0);
			List<ResolveInfo> goLauncherApps = pm
					.queryIntentActivities(new Intent("com.gtp.nextlauncher.theme"), 0);
			List<ResolveInfo> atomLauncherApps = pm
					.queryIntentActivities(new Intent("com.dlto.atom.launcher.THEME"), 0);
			List<ResolveInfo> soloLauncherThemes = pm
					.queryIntentActivities(new Intent("home.solo.launcher.free.THEMES"), 0);
			List<ResolveInfo> soloLauncherIcons = pm
					.queryIntentActivities(new Intent("home.solo.launcher.free.ACTION_ICON"), 0);

			resolves.addAll(adwLauncherApps);
			resolves.addAll(adwLauncherThemes);
			resolves.addAll(anddoesThemes);
			resolves.addAll(teslaThemes);
			resolves.addAll(ADWContributorThemes);
			resolves.addAll(goLauncherApps);
			resolves.addAll(atomLauncherApps);
			resolves.addAll(soloLauncherThemes);
			resolves.addAll(soloLauncherIcons);

			// Deduplicates by package name. The first match wins, and LinkedHashMap keeps query
			// order, so a package answering several intents is processed once.
			for (ResolveInfo ri : resolves) {
				ApplicationInfo app = ri.activityInfo.applicationInfo;
				if (!packages.containsKey(app.packageName)) {
					packages.put(app.packageName, app);
				}
			}
			// Counts packages that may later be skipped, so progress can finish below total; with
			// 5 packages and one encrypted, the last update reads "4 / 5".
			total = packages.size();
			for (ApplicationInfo app : packages.values()) {
				try {
					Theme item = new Theme();

					// package
					item.setPackageName(app.packageName);

					// Throws NameNotFoundException if the package has gone since the query; the
					// catch below logs it and skips that package.
					Context context = activity.createPackageContext(
							app.packageName, 0);
					Resources res = context.getResources();

					// Labels are tried in order: theme_title, theme_name, themecfg.xml themeName
					// (only when the config exists), then the app label; each step runs only while
					// no label is set.
					setNameFromStringResource(item, res, app);
					if (!item.hasLabel()) {
						setNameFromThemeName(item, res, app);
					}

					AssetManager am = context.getAssets();
					boolean hasThemeCfg = hasThemeConfig(am, app);
					if (hasThemeCfg) {
						// Encrypted themes are never added to the result, the progress count or
						// the cache.
						if (isThemeEncrypted(am, res, app)) {
							AppLog.debug(SelectThemeActivity.TAG,
									"Theme is encrypted: " + app.packageName);
							continue;
						}
						if (!item.hasLabel()) {
							setNameFromThemeConfig(item, am, res, app);
						}
						// With a config, the config preview comes first, then theme_preview1;
						// without one, theme_preview1 comes first, then the theme_preview
						// drawable.
						setPreviewFromThemeConfig(item, am, res, app);
						if (!item.hasPreview()) {
							setPreviewFromPreviewOne(item, res, app);
						}
					} else {
						setPreviewFromPreviewOne(item, res, app);
						if (!item.hasPreview()) {
							setPreviewFromThemePreview(item, res, app);
						}
					}
					// Both paths fall back to theme_preview_1, and then to the first wallpaper.
					if (!item.hasPreview()) {
						setPreviewFromPreviewTwo(item, res, app);
					}
					if (!item.hasPreview()) {
						setPreviewFromWallpapers(item, res, app);
					}
					if (!item.hasLabel()) {
						setNameFromAppLabel(item, pm, res, app);
					}
					items.add(item);
					// Reports how many themes have been added so far, not how many packages have
					// been examined.
					publishProgress(items.size());
					AppLog.verbose(SelectThemeActivity.TAG, "Added theme[" + items.size() + "]: "
							+ app.packageName);
				} catch (PackageManager.NameNotFoundException e) {
					AppLog.error(SelectThemeActivity.TAG, "package: " + app.packageName, e);
					continue;
				}
			}

			// Sorting before caching makes the cached order the display order; LinkedHashMap keeps
			// that order for the cache-hit branch below.
			Collections.sort(items, new ThemeComparator());

			App.iconMap = new LinkedHashMap<String, Theme>(items.size());
			for (Theme theme : items) {
				App.iconMap.put(theme.getPackageName(), theme);
			}
		} else {
			// Builds a new list from the cached themes, in the sorted order they were stored in.
			items = new ArrayList<Theme>(App.iconMap.values());
		}

		return items;
	}

	protected void showThemes(List<Theme> result) {
		// Runs on the UI thread; ThemeItemClickListener compares tap positions against this list's
		// size.
		activity.items = result;

		GridView gridView = (GridView) activity.findViewById(R.id.grid_themes);
		View notFound = activity.findViewById(R.id.not_found);
		View progress = activity.findViewById(R.id.progress);
		// An empty result shows the not-found message and hides the grid; either way the progress
		// view is hidden and the adapter is still attached.
		if (result.size() == 0) {
			TextView notFoundText = (TextView) notFound.findViewById(R.id.text_not_found);
			notFoundText.setText(R.string.msg_theme_not_found);
			notFound.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		} else {
			activity.findViewById(R.id.not_found).setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}

		gridView.setAdapter(new ThemeListAdapter(activity, activity));
		gridView.setOnItemClickListener(new ThemeItemClickListener(this, gridView));
		gridView.setFastScrollEnabled(true);
		gridView.setSmoothScrollbarEnabled(true);

		// Re-enables refresh and clears the activity's searching flag, so another load can be
		// started.
		if (activity.optionsMenu != null) {
			activity.optionsMenu.findItem(R.id.refresh).setEnabled(true);
		}
		activity.searching = false;
	}

	@SuppressLint("DefaultLocale")
	protected void updateProgressText(Integer... progress) {
		// Formats with the default locale, for example "3 / 12" after three themes out of twelve
		// packages.
		String msg = String.format("%d / %d", progress[0], total);
		TextView text = (TextView) activity.findViewById(R.id.text_progress);
		text.setText(msg);
	}

	@Override
	protected List<Theme> doInBackground(Void... params) {
		// Runs on the worker thread; only loadThemes touches the package manager and the cache.
		return loadThemes(params);
	}

	@Override
	protected void onPostExecute(List<Theme> result) {
		// Called on the UI thread with the list that doInBackground returned.
		showThemes(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Called on the UI thread for each publishProgress call made in loadThemes.
		updateProgressText(progress);
	}
}
