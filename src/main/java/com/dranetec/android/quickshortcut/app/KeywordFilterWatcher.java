/*
 * Live-filter text watcher. On each real change it stores the text as the fragment's keyword and
 * posts a FilterRunnable one second later. That runnable only reloads if the keyword has not
 * changed since, so typing a, ab, abc quickly posts three runs and only the abc run loads.
 */
package com.dranetec.android.quickshortcut.app;

import android.os.Handler;
import android.text.Editable;

class KeywordFilterWatcher extends FragmentTextWatcher {

	/**
	 * Text length seen in beforeTextChanged, used to tell insertions from deletions.
	 */
	int lastLength = 0;
	final BaseActivitiesFragment fragment;

	KeywordFilterWatcher(BaseActivitiesFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean ignore = false;
		// The composing check only applies when text grew. Deletions are always acted on.
		if (s.toString().length() > this.lastLength) {
			// Text still being composed by the input method is not filtered yet
			Object[] spans =
					s.getSpans(0, s.length(), Object.class);
			if (spans != null) {
				for (Object span : spans) {
					if ((s.getSpanFlags(span) & Editable.SPAN_COMPOSING) ==
							Editable.SPAN_COMPOSING) {
						ignore = true;
						break;
					}
				}
			}
		}

		// Unchanged text, such as a span update that leaves the string the same, posts nothing.
		if (!ignore && s != null && !s.toString().equals(this.fragment
				.keyword)) {
			this.fragment.keyword = s.toString();

			if (this.fragment.handler == null) {
				this.fragment.handler = new Handler();
			}
			String keyword = this.fragment.keyword;
			// Filter only once the keyword has stayed unchanged for a second
			this.fragment.handler.postDelayed(new FilterRunnable(this, keyword),
					1000L);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count,
			int after) {
		// Recorded before each edit so afterTextChanged can compare lengths.
		this.lastLength = s.toString().length();
	}
}
