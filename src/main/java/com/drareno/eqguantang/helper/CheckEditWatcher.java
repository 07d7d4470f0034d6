package com.drareno.eqguantang.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Input filter for free-text edit boxes whose text ends up in SQL: like the row watchers of the
 * check adapters it refuses the apostrophe, so every "'" typed or pasted is removed again.
 */
public class CheckEditWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting re-enters this watcher, which then finds no quote left.
		int index = s.toString().indexOf('\'');
		if (index > -1) {
			s.delete(index, index + 1);
		}
	}
}
