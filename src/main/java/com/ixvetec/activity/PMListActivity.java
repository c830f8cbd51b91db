package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.model.beans.PrivateMessageListItem;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestListener;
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
	private int totalPages = 1;
	private boolean loaded;

	private PrivateMessagesListAdapter adapter;
	private View emptyView;
	private Button previousButton;
	private Button nextButton;
	private TextView pageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_list);

		folderId = getIntent().getIntExtra(EXTRA_FOLDERID, 0);
		String folderName = getIntent().getStringExtra(EXTRA_FOLDERNAME);
		if (folderName != null) {
			setTitle(folderName);
		}

		emptyView = findViewById(R.id.pm_list_empty);
		ListView list = (ListView) findViewById(R.id.pm_list);
		adapter = new PrivateMessagesListAdapter(this);
		list.setAdapter(adapter);

		findViewById(R.id.pm_new_message_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewMessage();
			}
		});
		pageText = (TextView) findViewById(R.id.page_text);
		previousButton = (Button) findViewById(R.id.previous_page_button);
		nextButton = (Button) findViewById(R.id.next_page_button);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage > 1) {
					loadPage(currentPage - 1);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage < totalPages) {
					loadPage(currentPage + 1);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String flag = folderId == -1 ? "pmListSentDirty" : "pmListInboxDirty";
		boolean dirty = SharedPreferencesHelper.getBooleanPreference(this, flag, false);
		if (!loaded || dirty) {
			if (dirty) {
				SharedPreferencesHelper.setPreference(this, flag, false);
			}
			loadPage(currentPage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_pm_new_message) {
			startNewMessage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void startNewMessage() {
		startActivity(new Intent(this, PMNewMessageActivity.class));
	}

	private void loadPage(final int page) {
		loaded = true;
		runRequest(new PMListServerRequest(), PMListServerRequest.createServerRequestParams(folderId, page, PER_PAGE),
				new ServerRequestListener<PaginableServerResponse<List<PrivateMessageListItem>>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<List<PrivateMessageListItem>> result) {
						showPage(page, result);
					}

					@Override
					public void onServerRequestError(AppError error) {
						showError(error);
					}

					@Override
					public void onServerRequestCanceled() {
					}
				}, true);
	}

	private void showPage(int page, PaginableServerResponse<List<PrivateMessageListItem>> result) {
		List<PrivateMessageListItem> items = result == null ? null : result.getResponseContent();
		PageNav pageNav = result == null ? null : result.getPageInfo();
		currentPage = page;
		totalPages = 1;
		if (pageNav != null) {
			currentPage = Math.max(1, pageNav.getPageNumber());
			totalPages = Math.max(currentPage, pageNav.getTotalPages());
		}
		adapter.updateItems(items);
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		pageText.setText(getString(R.string.pagingbar_page, currentPage, totalPages));
		previousButton.setEnabled(currentPage > 1);
		nextButton.setEnabled(currentPage < totalPages);
	}
}
