/*
 * Contract for an object that supplies a dialog's single-choice labels and then hears which one
 * was picked.
 */
package com.dialog;

public interface ChoiceProvider {
	public CharSequence[] createChoices(ArgsAlertDialog dialog, int requestCode);
	public void onChoiceClick(ArgsAlertDialog dialog, int requestCode, int which);
}
