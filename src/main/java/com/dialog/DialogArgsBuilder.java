/*
 * Collects dialog settings through chained setters and writes them into a Bundle under fixed
 * string keys, which DialogFactory reads back when it builds the dialog. Subclasses supply target
 * handling and build, while createDialog skips fragments and builds a dialog directly for an
 * activity. Each setter returns this, so calls can be chained in any order before the bundle is
 * made.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public abstract class DialogArgsBuilder {
	private boolean useAdapter;
	private CharSequence title, message, positiveButton, negativeButton;
	private int titleResId, messageResId, positiveButtonResId, negativeButtonResId;
	/**
	 * singleChoiceItem starts at -1, which means no choice list; requestCode and icon start at 0,
	 * which means none.
	 */
	private int requestCode, icon, singleChoiceItem = -1;
	/**
	 * Dialogs are cancelable unless setCancelable(false) is called; useView starts false.
	 */
	private boolean cancelable = true, useView;
	
	/**
	 * Text set through setTitle, setMessage or the button setters takes priority over the matching
	 * resource id. An id is written only when it is positive, so 0 leaves the key out. For
	 * example, setTitle("A") together with setTitleResId(5) stores only argTitle.
	 */
	public Bundle buildArguments() {
		Bundle args = new Bundle();
		if (title != null) {
			args.putCharSequence("argTitle", title);
		} else if (titleResId > 0) {
			args.putInt("argTitleResId", titleResId);
		}
		if (icon > 0) {
			args.putInt("argIcon", icon);
		}
		if (message != null) {
			args.putCharSequence("argMessage", message);
		} else if (messageResId > 0) {
			args.putInt("argMessageResId", messageResId);
		}
		if (positiveButton != null) {
			args.putCharSequence("argPositiveButton", positiveButton);
		} else if (positiveButtonResId > 0) {
			args.putInt("argPositiveButtonResId", positiveButtonResId);
		}
		if (negativeButton != null) {
			args.putCharSequence("argNegativeButton", negativeButton);
		} else if (negativeButtonResId > 0) {
			args.putInt("argNegativeButtonResId", negativeButtonResId);
		}
		// The cancelable flag, the view and adapter flags and the request code are written on
		// every call. The checked item is written only when it is 0 or more, so the default -1
		// leaves it out and DialogFactory adds no choice list.
		args.putBoolean("argCancelable", cancelable);
		if (singleChoiceItem >= 0) {
			args.putInt("argSingleChoiceCheckedItem", singleChoiceItem);
		}
		args.putBoolean("argUseView", useView);
		args.putBoolean("argUseAdapter", useAdapter);
		args.putInt("argRequestCode", requestCode);
		return args;
	}
	
	public DialogArgsBuilder setTitleResId(int titleResId) {
		this.titleResId = titleResId;
		return this;
	}
	
	public DialogArgsBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}
	
	public abstract DialogArgsBuilder setTarget(Object target);
	
	public abstract Object getTarget();
	
	/**
	 * Makes the dialog fragment of the concrete builder; the chains of setters end here.
	 */
	public abstract Object build();
	
	public DialogArgsBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}
	
	public DialogArgsBuilder setIcon(int resId) {
		this.icon = resId;
		return this;
	}
	
	public DialogArgsBuilder setUseView(boolean useView) {
		this.useView = useView;
		return this;
	}

	public DialogArgsBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}
	
	public DialogArgsBuilder setMessageResId(int messageResId) {
		this.messageResId = messageResId;
		return this;
	}

	public DialogArgsBuilder setUseAdapter(boolean useAdapter) {
		this.useAdapter = useAdapter;
		return this;
	}

	public DialogArgsBuilder setPositiveButton(CharSequence positiveButton) {
		this.positiveButton = positiveButton;
		return this;
	}
	
	public DialogArgsBuilder setPositiveButtonResId(int positiveButtonResId) {
		this.positiveButtonResId = positiveButtonResId;
		return this;
	}
	
	public DialogArgsBuilder setNegativeButton(CharSequence negativeButton) {
		this.negativeButton = negativeButton;
		return this;
	}
	
	public DialogArgsBuilder setNegativeButtonResId(int negativeButtonResId) {
		this.negativeButtonResId = negativeButtonResId;
		return this;
	}

	public DialogArgsBuilder setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}
	
	/**
	 * A negative index turns the choice list off, because buildArguments writes only indexes of 0
	 * or more.
	 */
	public DialogArgsBuilder setSingleChoiceItem(int singleChoiceItem) {
		this.singleChoiceItem = singleChoiceItem;
		return this;
	}
	
	/**
	 * Passes a null target to a factory whose getTarget is null, so only the activity itself can
	 * act as a provider or button callback.
	 */
	public Dialog createDialog(Activity activity) {
		return new ActivityDialogFactory(this, activity).createDialog(buildArguments(), null, activity);
	}
}
