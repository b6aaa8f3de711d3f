/*
 * An EditText that keeps its own list of text watchers in step with the ones registered on the
 * widget. The list is created on the first add, and each add or remove also goes to the
 * superclass.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class MyEditTextView extends EditText {

	private ArrayList<TextWatcher> watchers = null;


	public MyEditTextView(Context context) {
		super(context);
	}

	public MyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}

		watchers.add(watcher);

		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null) {
			// Only the first matching entry is removed, so a watcher added twice stays in the list
			// once.
			int i = watchers.indexOf(watcher);

			if (i >= 0) {
				watchers.remove(i);
			}
		}

		super.removeTextChangedListener(watcher);
	}

}
