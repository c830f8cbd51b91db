/*
 * Lists private messages, handing each row to a PrivateMessagesViewAdapter, which also opens the
 * message when a row is tapped.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateMessageListItem;

import java.util.ArrayList;
import java.util.List;

public class PrivateMessagesListAdapter extends UpdatableArrayAdapter<PrivateMessageListItem> {

	private PrivateMessagesViewAdapter viewAdapter;

	public PrivateMessagesListAdapter(Activity activity) {
		// Starts empty; items are added later.
		this(activity, new ArrayList<PrivateMessageListItem>());
	}

	public PrivateMessagesListAdapter(Activity activity, List<PrivateMessageListItem> items) {
		super(activity.getApplicationContext(), R.id.title_text, items);
		viewAdapter = new PrivateMessagesViewAdapter(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row creation, filling and click handling all live in the view adapter.
		return viewAdapter.getView(getItem(position), convertView, parent);
	}

}
