/*
 * Shows one page of a folder's messages at a time, PER_PAGE rows per request. The paging bar calls
 * loadPage with the chosen page. showPage stores the page number that showPaging returns in
 * currentPage, so a reload in onResume fetches the page last shown rather than the first. Each
 * list watches one of two shared-preferences flags; PMNewMessageActivity sets the Sent one after a
 * send.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.PrivateMessageListItem;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.PMListServerRequest;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.view.PrivateMessagesListAdapter;

import java.util.List;

/**
 * The messages of one folder (extras "folderid", "foldername"), paged; a row opens the message
 * (the row adapter does it). The list reloads when shown again after its dirty flag was set:
 * "pmListSentDirty" for the Sent folder (-1), "pmListInboxDirty" for the others.
 */
public class PMListActivity extends BaseActivity {

	public static final String EXTRA_FOLDERID = "folderid";
	public static final String EXTRA_FOLDERNAME = "foldername";

	private static final int PER_PAGE = 20;

	private int folderId;
	private int currentPage = 1;
	private boolean loaded;

	private PrivateMessagesListAdapter adapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_list);

		// A missing extra gives folder 0, which onResume treats as a non-Sent folder and so
		// watches the Inbox flag.
		folderId = getIntent().getIntExtra(EXTRA_FOLDERID, 0);
		String folderName = getIntent().getStringExtra(EXTRA_FOLDERNAME);
		if (folderName != null) {
			setTitle(folderName);
		}

		emptyView = findViewById(R.id.pm_list_empty);
		ListView list = findViewById(R.id.pm_list);
		adapter = new PrivateMessagesListAdapter(this);
		list.setAdapter(adapter);

		setUpPagingBar(new PageLoader() {
			@Override
			public void load(int page) {
				loadPage(page);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Folder -1 is Sent; every other id, including 0, uses the Inbox flag.
		String flag = folderId == -1 ? "pmListSentDirty" : "pmListInboxDirty";
		boolean dirty = SharedPreferencesHelper.getBooleanPreference(this, flag, false);
		if (!loaded || dirty) {
			if (dirty) {
				SharedPreferencesHelper.setPreference(this, flag, false);
			}
			loadPage(currentPage);
		}
	}

	private void loadPage(final int page) {
		// Set before the reply arrives, so later resumes skip the request even if this one fails,
		// until a flag is set.
		loaded = true;
		runRequest(new PMListServerRequest(), PMListServerRequest.createServerRequestParams(folderId, page, PER_PAGE),
				new ScreenListener<PaginableServerResponse<List<PrivateMessageListItem>>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<List<PrivateMessageListItem>> result) {
						showPage(page, result);
					}
				}, true);
	}

	private void showPage(int page, PaginableServerResponse<List<PrivateMessageListItem>> result) {
		List<PrivateMessageListItem> items = result == null ? null : result.getResponseContent();
		adapter.updateItems(items);
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		// A null response still reaches updateItems with null items and passes null page info to
		// showPaging.
		currentPage = showPaging(result == null ? null : result.getPageInfo(), page);
	}
}
