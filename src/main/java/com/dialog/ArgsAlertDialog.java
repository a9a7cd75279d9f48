package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The AlertDialog that DialogFactory fills from the argument Bundle.
 * Keeps the custom view for the button callbacks; a list or single-choice list is shown in a
 * ListView of its own, and a tap on one of its items runs the listener, then closes the dialog.
 * A null view or null choices (a provider with nothing for the request code) leave the dialog as
 * it is, so the target's view or choices are not replaced by the activity's null.
 */
public class ArgsAlertDialog extends AlertDialog implements AdapterView.OnItemClickListener {
	private View view;
	private AdapterView.OnItemClickListener itemClickListener;

	public ArgsAlertDialog(Context context) {
		super(context);
	}

	/**
	 * getText keeps any styling in the string resource, unlike getString.
	 */
	public void setMessage(int messageId) {
		setMessage(getContext().getText(messageId));
	}

	@Override
	public void setView(View view) {
		if (view == null) {
			return;
		}
		this.view = view;
		super.setView(view);
	}

	/**
	 * The custom view given by setView, or null; never the list.
	 */
	public View getView() {
		return view;
	}

	/**
	 * Unlike setSingleChoiceItems there is no null check, so the content view is always replaced
	 * by a list.
	 */
	public void setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(getContext());
		list.setAdapter(adapter);
		setList(list, listener);
	}

	public void setSingleChoiceItems(CharSequence[] items, int checkedItem, AdapterView.OnItemClickListener listener) {
		if (items == null) {
			return;
		}
		ListView list = new ListView(getContext());
		// The single-choice row layout draws the check mark for the checked position.
		list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.select_dialog_singlechoice, items));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(checkedItem, true);
		setList(list, listener);
	}

	private void setList(ListView list, AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
		list.setOnItemClickListener(this);
		// Calls super directly so the view field keeps the custom view rather than the list.
		super.setView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The listener must be set; it runs while the dialog is still showing, before dismiss.
		itemClickListener.onItemClick(parent, v, position, id);
		dismiss();
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
	}
}
