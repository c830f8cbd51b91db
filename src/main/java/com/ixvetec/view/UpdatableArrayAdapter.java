package com.ixvetec.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose whole item list can be replaced at once.
 */
public class UpdatableArrayAdapter<T> extends ArrayAdapter<T> {

	public UpdatableArrayAdapter(Context context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
	}

	/**
	 * Replaces all items with the given ones (null means none) and notifies the list.
	 */
	public void updateItems(List<T> items) {
		// Without this, clear and addAll would each notify the list. Instead there is one
		// notifyDataSetChanged at the end, which also turns notifying back on.
		setNotifyOnChange(false);
		clear();
		if (items != null) {
			addAll(items);
		}
		notifyDataSetChanged();
	}
}
