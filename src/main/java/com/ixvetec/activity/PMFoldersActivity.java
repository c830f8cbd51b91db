/*
 * Lists the user's private message folders and opens PMListActivity for a tapped folder, passing
 * its id and name as extras. onResume decides whether to fetch: on the first resume, and again
 * whenever the shared-preferences flag was set, which PMNewMessageActivity does after a send. The
 * flag is cleared before the reload, so one change causes one refetch.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateEditFoldersItem;
import com.ixvetec.server.requests.apimethods.PMFoldersServerRequest;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.view.PrivateMessagesFoldersListAdapter;

import java.util.List;

/**
 * The private message folders; a tap opens the folder's messages. The list reloads when shown
 * again after the "pmFolderListDirty" flag was set.
 */
public class PMFoldersActivity extends BaseActivity {

	private static final String DIRTY_FLAG = "pmFolderListDirty";

	private PrivateMessagesFoldersListAdapter adapter;
	private View emptyView;
	/**
	 * True once a load has started, so later resumes without the flag skip the request.
	 */
	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_folders);
		setTitle(R.string.pmscreen_folders_title);

		emptyView = findViewById(R.id.pm_folders_empty);
		ListView list = findViewById(R.id.pm_folders_list);
		adapter = new PrivateMessagesFoldersListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrivateEditFoldersItem folder = adapter.getItem(position);
				Intent intent = new Intent(PMFoldersActivity.this, PMListActivity.class);
				intent.putExtra(PMListActivity.EXTRA_FOLDERID, folder.getFolderid());
				intent.putExtra(PMListActivity.EXTRA_FOLDERNAME, folder.getFoldername());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean dirty = SharedPreferencesHelper.getBooleanPreference(this, DIRTY_FLAG, false);
		if (!loaded || dirty) {
			if (dirty) {
				// Cleared before loading, so a failed request is not retried on the next resume
				// unless the flag is set again.
				SharedPreferencesHelper.setPreference(this, DIRTY_FLAG, false);
			}
			loadFolders();
		}
	}

	private void loadFolders() {
		// Set before the reply arrives, so it also stays true when the request fails.
		loaded = true;
		runRequest(new PMFoldersServerRequest(), PMFoldersServerRequest.createServerRequestParams(),
				new ScreenListener<List<PrivateEditFoldersItem>>() {
					@Override
					public void onServerRequestSuccess(List<PrivateEditFoldersItem> folders) {
						adapter.updateItems(folders);
						// The empty note follows the adapter's count after the update, so an empty
						// folder list shows it.
						emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				}, true);
	}
}
