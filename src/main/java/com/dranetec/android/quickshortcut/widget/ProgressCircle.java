/*
 * A spinner view that starts its counter-clockwise rotation on construction and again whenever it
 * becomes visible. When it is set to GONE, the rotation is cancelled and replaced with an instant,
 * fully transparent alpha animation.
 */
package com.dranetec.android.quickshortcut.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dranetec.android.quickshortcut.R;

public class ProgressCircle extends View {

	public ProgressCircle(Context context, AttributeSet set) {
		super(context, set);
		startRotation();
	}

	public ProgressCircle(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		startRotation();
	}

	private void startRotation() {
		Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_counter_clockwise);
		// With fill disabled, the view returns to its normal state between runs instead of holding
		// the last rotated frame.
		an.setFillEnabled(false);
		an.setFillAfter(false);
		this.startAnimation(an);
	}

	private void stopRotation() {
		Animation an = this.getAnimation();
		if (an != null) {
			an.cancel();
		}

		// Alpha from 0 to 0 with duration 0 ends at once, replacing the rotation as the view's
		// current animation.
		an = new AlphaAnimation(0.0f, 0.0f);
		an.setDuration(0);
		an.setRepeatCount(0);
		this.startAnimation(an);
	}

	@Override
	public void setVisibility(int visibility) {
		int currentVisibility = this.getVisibility();

		// Only GONE stops the spin; switching to INVISIBLE leaves the rotation running, and
		// returning to VISIBLE restarts it.
		if (currentVisibility != View.VISIBLE && visibility == View.VISIBLE) {
			startRotation();
		}
		else if (currentVisibility == View.VISIBLE && visibility == View.GONE) {
			stopRotation();
		}

		super.setVisibility(visibility);
	}
}
