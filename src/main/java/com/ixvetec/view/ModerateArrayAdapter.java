package com.ixvetec.view;

import android.content.Context;

import java.util.List;

/**
 * List adapter whose rows can switch to a moderate mode (checkboxes on the rows).
 */
public abstract class ModerateArrayAdapter<T> extends UpdatableArrayAdapter<T> {

	public ModerateArrayAdapter(Context context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
	}

	/**
	 * Subclasses hold the mode; isModerateMode reports the value last given to setModerateMode.
	 */
	public abstract void setModerateMode(boolean moderateMode);

	public abstract boolean isModerateMode();
}
