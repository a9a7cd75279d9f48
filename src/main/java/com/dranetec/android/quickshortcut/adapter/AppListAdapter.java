/*
 * List adapter for activity items that shows an icon, labels and component text in each row, with
 * a multi-select mode. Selection is kept as a set of row positions. Per-row click and long-click
 * listeners call back into toggleSelection and setItemSelected, which animate a check mark, and
 * getView resets the check state whenever a row is bound again. addItems may re-sort the whole
 * list, depending on the sort setting.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.ActivityLabelComparator;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.FontProvider;
import com.dranetec.android.quickshortcut.util.SortPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * アプリケーションのリストを表示するアダプタ。
 */
public final class AppListAdapter extends BaseAdapter {
	
	private Context context;
	private List<ActivityItem> items;
	private LayoutInflater layoutInflater;
	/**
	 * These two are package-private so the row listeners can read them; with no itemClickListener,
	 * row clicks do nothing at all, selection toggling included.
	 */
	ItemClickListener itemClickListener;
	ItemLongClickListener itemLongClickListener;
	private boolean showIcons;
	/**
	 * Holds positions, not items; getView shows a row as checked when its index is in this set.
	 */
	private HashSet<Integer> selectedPositions;
	private SelectionEmptyListener selectionListener;
	
	/**
	 * Set by enableSelectionMode and cleared by clearSelection; while it is true, a row click
	 * toggles selection instead of calling itemClickListener.
	 */
	boolean selectionMode;
	
	public AppListAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<ActivityItem>();
		// Whether icons are shown is read once here and kept for the adapter's whole lifetime.
		showIcons = BitmapUtils.shouldShowIcons(context);
		selectedPositions = new HashSet<Integer>();
	}
	
	/**
	 * 選択モードを有効化する。
	 */
	public void enableSelectionMode() {
		// Changes no check marks; it only sends later row clicks to toggleSelection.
		selectionMode = true;
	}
	
	/**
	 * 選択状態を切り替える。
	 * @param view 項目のView
	 * @param position 項目の位置
	 */
	public void toggleSelection(View view, int position) {
		// Removing the last selected position fires onSelectionEmpty, if a listener is set; adding
		// a position never notifies.
		if (selectedPositions.contains(position)) {
			selectedPositions.remove(position);
			animateCheck(view, false);
			if (selectedPositions.size() == 0) {
				if (selectionListener != null) {
					selectionListener.onSelectionEmpty();
				}
			}
		} else {
			selectedPositions.add(position);
			animateCheck(view, true);
		}
	}
	
	/**
	 * 項目の選択状態を設定する。
	 * @param view 項目のView
	 * @param position 項目の位置
	 * @param selected 選択ならtrue、非選択ならfalse
	 */
	public void setItemSelected(View view, int position, boolean selected) {
		// Unlike toggleSelection, this never fires the empty callback, even when it removes the
		// last position.
		if (selected) {
			selectedPositions.add(position);
		} else {
			selectedPositions.remove(position);
		}
		animateCheck(view, selected);
	}
	
	public void setSelectionListener(SelectionEmptyListener listener) {
		this.selectionListener = listener;
	}
	
	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setItemLongClickListener(ItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}
	
	/**
	 * Items are appended first, and then the whole list, old items included, may be sorted before
	 * the list view refreshes.
	 */
	public void addItems(ActivityItem... in) {
		for (ActivityItem item : in) {
			items.add(item);	
		}
		
		// 設定に従い、リストをソートする。
		if (SortPrefs.isSortResultEnabled(context)) {
			Collections.sort(items, new ActivityLabelComparator());
		}

		notifyDataSetChanged();	
	}

	/**
	 * 選択項目を解除する。
	 */
	public void clearSelection() {
		// Leaves selection mode and redraws every row, so getView scales each check mark back to
		// zero.
		selectedPositions.clear();
		selectionMode = false;
		notifyDataSetChanged();	
	}
	
	public List<ActivityItem> getSelectedItems() {
		// The result follows the set's iteration order, not list order.
		List<ActivityItem> results = new ArrayList<ActivityItem>();
		Iterator<Integer> iterator = selectedPositions.iterator();
		while (iterator.hasNext()){
			results.add((ActivityItem)this.getItem(iterator.next()));
		}
		return results;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range, negatives included, give null instead of throwing.
		return position >= 0 && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself; positions out of range give 0.
		return position >= 0 && items.size() > position ? position : 0L;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused, and only a fresh row is inflated; a null parent means the
		// layout root's own layout params are not applied.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.applist, null);
		}
		
		// A position past the current count returns the row as it is, without binding it.
		if (getCount() > position) {
			ActivityItem item = (ActivityItem) getItem(position);
			v.setTag(item);
			if (showIcons) {
				BitmapUtils.displayIcon(context, item, (ImageView)v.findViewById(R.id.AppListItemImageView));
			} else {
				v.findViewById(R.id.AppListItemImageView).setVisibility(View.GONE);
			}
			((TextView)v.findViewById(R.id.ApplicationLabel)).setText(item.getLabel());
			((TextView)v.findViewById(R.id.ApplicationLabel)).setTypeface(FontProvider.getBoldTypeface(context));
			((TextView)v.findViewById(R.id.ActivityLabel)).setText(item.getActivityLabel());
			((TextView)v.findViewById(R.id.ActivityLabel)).setTypeface(FontProvider.getTypeface(context));
			((TextView)v.findViewById(R.id.ActivityDetail)).setText(item.getComponentString());
			((TextView)v.findViewById(R.id.ActivityDetail)).setTypeface(FontProvider.getTypeface(context));
			// New listeners capture this position each time the row is bound, so a recycled row
			// reports its current position.
			v.findViewById(R.id.root).setOnClickListener(new AppListClickListener(this, position));
			v.findViewById(R.id.root).setOnLongClickListener(new AppListLongClickListener(this, position));
			
			// ListViewの項目自体のチェックステータスも更新する。
			if (v != null && v.getBackground() != null) {
				View checkView = v.findViewById(R.id.AppListItemChecked);
				boolean changed = false;
				if (selectedPositions.contains(position)) {
					ViewHelper.setScaleX(checkView, 1);
					ViewHelper.setScaleY(checkView, 1);
					// setState returns whether the drawable's look changed, and only then is it
					// invalidated; the negated attribute in the other branch expresses the
					// unchecked state.
					changed = v.getBackground().setState(new int[] { android.R.attr.state_checked});
				} else {
					ViewHelper.setScaleX(checkView, 0);
					ViewHelper.setScaleY(checkView, 0);
					changed = v.getBackground().setState(new int[] { -android.R.attr.state_checked});
				}
				if (changed) {
					v.getBackground().invalidateSelf();
				}
			}
		}
		
		return v;
	}
	
	/**
	 * 項目のチェック状態を変更するアニメーション。
	 * @param v　項目のView
	 * @param selected 選択なら true、非選択なら false
	 */
	private void animateCheck(View v, boolean selected) {
		// Scales the mark to 1 or 0 over 200 ms, so it grows in or shrinks away; the view's
		// selected flag is set at once, without waiting for the animation.
		View checkView = v.findViewById(R.id.AppListItemChecked);
		AnimatorSet animation = new AnimatorSet();
		if (selected) {
			animation.playTogether(ObjectAnimator.ofFloat(checkView, "scaleX", 1f), ObjectAnimator.ofFloat(checkView, "scaleY", 1f));
		} else {
			animation.playTogether(ObjectAnimator.ofFloat(checkView, "scaleX", 0f), ObjectAnimator.ofFloat(checkView, "scaleY", 0f));
		}
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(200);
		animation.start();
		
		v.setSelected(selected);
	}

}
