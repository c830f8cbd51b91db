package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.NotificationBit;
import com.ixvetec.model.beans.NotificationResponse;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.helper.NotificationBitListExtractor;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestListener;
import com.ixvetec.server.requests.apimethods.DismissNotificationServerRequest;
import com.ixvetec.server.requests.apimethods.GetNotificationsServerRequest;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications, one page at a time; tapping one dismisses it on the server and opens
 * its thread.
 */
public class NotificationsActivity extends BaseActivity {

	private static final int PER_PAGE = 5;

	private int page = 1;
	private int totalPages = 1;
	private NotificationAdapter adapter;
	private TextView pageText;
	private View previousButton;
	private View nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		setTitle(R.string.notifications_title);
		pageText = (TextView) findViewById(R.id.notifications_page_text);
		previousButton = findViewById(R.id.notifications_previous_button);
		nextButton = findViewById(R.id.notifications_next_button);
		adapter = new NotificationAdapter();
		ListView listView = (ListView) findViewById(R.id.notifications_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((NotificationBit) parent.getItemAtPosition(position));
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page > 1) {
					load(page - 1);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page < totalPages) {
					load(page + 1);
				}
			}
		});
		updatePaging();
		load(1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A dismissed notification leaves the list.
		load(page);
	}

	private void load(final int requestedPage) {
		runRequest(new GetNotificationsServerRequest(),
				GetNotificationsServerRequest.createGetNotificationsServerRequestParams("", PER_PAGE, requestedPage),
				new ServerRequestListener<PaginableServerResponse<NotificationResponse>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<NotificationResponse> result) {
						show(result, requestedPage);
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

	private void show(PaginableServerResponse<NotificationResponse> result, int requestedPage) {
		page = requestedPage;
		totalPages = 1;
		if (result != null) {
			PageNav pageNav = result.getPageInfo();
			NotificationResponse content = result.getResponseContent();
			if (pageNav != null) {
				page = pageNav.getPageNumber();
				totalPages = pageNav.getTotalPages();
			} else if (content != null && content.getTotalPages() > 0) {
				page = content.getPageNumber() > 0 ? content.getPageNumber() : requestedPage;
				totalPages = content.getTotalPages();
			}
		}
		List<NotificationBit> bits = new NotificationBitListExtractor().getList(result);
		adapter.clear();
		if (bits != null) {
			adapter.addAll(bits);
		}
		adapter.notifyDataSetChanged();
		findViewById(R.id.notifications_empty_text).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		updatePaging();
	}

	private void updatePaging() {
		int total = Math.max(totalPages, 1);
		pageText.setText(getString(R.string.screens_page_of, page, total));
		previousButton.setEnabled(page > 1);
		nextButton.setEnabled(page < total);
	}

	/** Dismisses the notification and opens its thread. */
	private void open(NotificationBit bit) {
		if (bit == null) {
			return;
		}
		String dismissId = !StringUtils.isEmpty(bit.getDismissId()) ? bit.getDismissId() : bit.getNotificationId();
		runRequest(new DismissNotificationServerRequest(),
				DismissNotificationServerRequest.createServerRequestParams(bit.getThreadId(), dismissId),
				new ServerRequestListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean result) {
					}

					@Override
					public void onServerRequestError(AppError error) {
						showError(error);
					}

					@Override
					public void onServerRequestCanceled() {
					}
				}, false);
		Thread thread = new Thread();
		thread.setThreadid(bit.getThreadId());
		thread.setThreadtitle(bit.getThreadTitle());
		Intent intent = new Intent(this, ForumPostsList.class);
		intent.putExtra(ForumPostsList.EXTRA_THREAD, thread);
		startActivity(intent);
	}

	/** Rows with the thread title and the notification's preview text. */
	private class NotificationAdapter extends ArrayAdapter<NotificationBit> {

		NotificationAdapter() {
			super(NotificationsActivity.this, R.layout.row_notification, new ArrayList<NotificationBit>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.row_notification, parent, false);
			NotificationBit bit = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.row_notification_title_text);
			TextView text = (TextView) view.findViewById(R.id.row_notification_text);
			String threadTitle = bit.getThreadTitle();
			if (!StringUtils.isEmpty(bit.getForumTitle())) {
				threadTitle = threadTitle + " (" + bit.getForumTitle() + ")";
			}
			title.setText(threadTitle);
			text.setText(bit.getPreview() == null ? "" : bit.getPreview());
			return view;
		}
	}
}
