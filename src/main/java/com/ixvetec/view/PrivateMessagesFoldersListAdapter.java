/*
 * Lists private-message folders, passing each row to a PrivateMessagesFoldersViewAdapter that
 * draws the folder name.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateEditFoldersItem;

import java.util.ArrayList;
import java.util.List;

public class PrivateMessagesFoldersListAdapter extends UpdatableArrayAdapter<PrivateEditFoldersItem> {

	private PrivateMessagesFoldersViewAdapter viewAdapter;

	public PrivateMessagesFoldersListAdapter(Activity activity) {
		// Starts empty; items are added later through the base adapter.
		this(activity, new ArrayList<PrivateEditFoldersItem>());
	}

	public PrivateMessagesFoldersListAdapter(Activity activity, List<PrivateEditFoldersItem> items) {
		super(activity.getApplicationContext(), R.id.title_text, items);
		viewAdapter = new PrivateMessagesFoldersViewAdapter(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is built by the one view adapter, given the item at that position and any
		// recycled view.
		return viewAdapter.getView(getItem(position), convertView, parent);
	}

}
