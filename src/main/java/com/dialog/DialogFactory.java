/*
 * Turns an arguments bundle into a configured alert dialog and wires its clicks back to provider
 * and callback objects. createDialog reads the title, icon, message and request code, then lets
 * the target and the context each contribute a view, list adapter or single-choice list, and
 * finally adds buttons and cancel behaviour. Subclasses supply getContext and getTarget, which the
 * click listeners query again each time a click happens.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class DialogFactory {
	protected DialogFactory() {
	}

	/**
	 * Every step tests args for null, so a null bundle gives an untitled, cancelable dialog with
	 * only a default OK button; c must be non-null for that button's label.
	 */
	public Dialog createDialog(Bundle args, Object target, final Context c) {
		ArgsAlertDialog dialog = new ArgsAlertDialog(c);
		if (args != null && args.containsKey("argTitle")) {
			dialog.setTitle(args.getCharSequence("argTitle"));
		} else if (args != null && args.containsKey("argTitleResId")) {
			dialog.setTitle(args.getInt("argTitleResId"));
		}

		if (args != null && args.containsKey("argTitleResId")) {
			dialog.setTitle(args.getInt("argTitleResId"));
		}

		if (args != null && args.containsKey("argIcon")) {
			dialog.setIcon(args.getInt("argIcon"));
		}

		
		if (args != null && args.containsKey("argMessage")) {
			dialog.setMessage(args.getCharSequence("argMessage"));
		} else if (args != null && args.containsKey("argMessageResId")) {
			dialog.setMessage(args.getInt("argMessageResId"));
		}

		// The request code defaults to 0 and is passed to every provider and listener, so one
		// callback object can tell its dialogs apart.
		int requestCode = 0;
		if (args != null && args.containsKey("argRequestCode")) {
			requestCode = args.getInt("argRequestCode");
		}
		
		// If both target and context are ViewProviders, the context's view, unless null, is set
		// last and replaces the target's.
		if (args != null && args.containsKey("argUseView") && args.getBoolean("argUseView")) {
			if (target != null && target instanceof ViewProvider) {
				ViewProvider provider = (ViewProvider) target;
				dialog.setView(provider.createView(dialog, requestCode));
			}
			if (c != null && c instanceof ViewProvider) {
				ViewProvider provider = (ViewProvider) c;
				dialog.setView(provider.createView(dialog, requestCode));
			}
		}
		
		// When both the target and the context are AdapterProviders, the context's adapter is
		// applied after the target's. Each adapter gets a listener that routes clicks back to the
		// object that made it.
		if (args != null && args.containsKey("argUseAdapter") && args.getBoolean("argUseAdapter")) {
			if (target != null && target instanceof AdapterProvider) {
				AdapterProvider provider = (AdapterProvider) target;
				dialog.setAdapter(provider.createAdapter(dialog, requestCode), new AdapterItemClickListener(this, dialog, requestCode));
			}
			if (c != null && c instanceof AdapterProvider) {
				AdapterProvider provider = (AdapterProvider) c;
				dialog.setAdapter(provider.createAdapter(dialog, requestCode), new ContextItemClickListener(this, dialog, requestCode));
			}
		}
		
		// Choice lists follow the same order, target first and then the subclass's context; the
		// stored index is the row checked at first.
		if (args != null && args.containsKey("argSingleChoiceCheckedItem")) {
			int checkedItem = args.getInt("argSingleChoiceCheckedItem");
			if (target != null && target instanceof ChoiceProvider) {
				ChoiceProvider provider = (ChoiceProvider) target;
				dialog.setSingleChoiceItems(provider.createChoices(dialog, requestCode), checkedItem, new ChoiceItemClickListener(this, dialog, requestCode));
			}
			if (getContext() != null && getContext() instanceof ChoiceProvider) {
				ChoiceProvider provider = (ChoiceProvider) getContext();
				dialog.setSingleChoiceItems(provider.createChoices(dialog, requestCode), checkedItem, new ContextChoiceItemClickListener(this, dialog, requestCode));
			}
		}
		
		// Button text from the bundle wins over a resource id, which is resolved through the
		// context here.
		CharSequence pb = null;
		if (args != null && args.containsKey("argPositiveButton")) {
			pb = args.getCharSequence("argPositiveButton");
		} else if (args != null && args.containsKey("argPositiveButtonResId")) {
			pb = c.getString(args.getInt("argPositiveButtonResId"));
		}
		// Without a list or single choice items, a default OK button is shown
		if (pb != null || !hasAdapter(args) && !hasChoiceItems(args)) {
			// The listener holds this factory, not the dialog's owner, so it looks up the target
			// and context only when the button is pressed.
			dialog.setPositiveButton(pb == null ? c.getResources().getText(android.R.string.ok) : pb, new PositiveClickListener(this, requestCode));
		}

		CharSequence nb = null;
		if (args != null && args.containsKey("argNegativeButton")) {
			nb = args.getCharSequence("argNegativeButton");
		} else if (args != null && args.containsKey("argNegativeButtonResId")) {
			nb = c.getString(args.getInt("argNegativeButtonResId"));
		}
		// A negative button appears only when a label or resource id was supplied; there is no
		// default.
		if (nb != null) {
			dialog.setNegativeButton(nb, new NegativeClickListener(this, requestCode));
		}

		// The flag governs both the back key and touches outside the dialog; if the key is
		// missing, the default stays true.
		boolean cancelable = true;
		if (args != null && args.containsKey("argCancelable")) {
			cancelable = args.getBoolean("argCancelable");
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		return dialog;
	}
	
	public abstract Context getContext();
	
	/**
	 * True only when the flag is set and some AdapterProvider exists. For example, with the flag
	 * true, a null target and a plain Activity as context, it gives false, so the default OK
	 * button is kept.
	 */
	public boolean hasAdapter(Bundle args) {
		boolean hasAdapter = false;
		if (args != null && args.containsKey("argUseAdapter")) {
			hasAdapter = args.getBoolean("argUseAdapter");
		} 
		final Object target = getTarget();
		final Context c = getContext();
		return hasAdapter && (target != null && target instanceof AdapterProvider || c != null && c instanceof AdapterProvider);
	}
	
	public abstract Object getTarget();

	/**
	 * A missing key counts as -1; an index of 0 or more and a ChoiceProvider among the target and
	 * context are both required.
	 */
	public boolean hasChoiceItems(Bundle args) {
		int checkedItem = -1;
		if (args != null && args.containsKey("argSingleChoiceCheckedItem")) {
			checkedItem = args.getInt("argSingleChoiceCheckedItem");
		} 
		final Object target = getTarget();
		final Context c = getContext();
		return checkedItem >= 0 && (target != null && target instanceof ChoiceProvider || c != null && c instanceof ChoiceProvider);
	}

}
