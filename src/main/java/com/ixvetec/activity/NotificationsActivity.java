package com.ixvetec.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.model.beans.NotificationBit;
import com.ixvetec.model.beans.NotificationResponse;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.model.beans.Thread;
import com.ixvetec.model.helper.NotificationBitListExtractor;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.DismissNotificationServerRequest;
import com.ixvetec.server.requests.apimethods.GetNotificationsServerRequest;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.StringUtils;
import com.ixvetec.view.UpdatableArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications, one page at a time; tapping one dismisses it on the server and opens
 * its thread.
 */
public class NotificationsActivity extends BaseActivity {

	private static final int PER_PAGE = 5;

	private int page = 1;
	private NotificationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		setTitle(R.string.notifications_title);
		adapter = new NotificationAdapter();
		ListView listView = findViewById(R.id.notifications_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((NotificationBit) parent.getItemAtPosition(position));
			}
		});
		setUpPagingBar(new PageLoader() {
			@Override
			public void load(int requestedPage) {
				NotificationsActivity.this.load(requestedPage);
			}
		});
		showPaging(page, 1);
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
				new ScreenListener<PaginableServerResponse<NotificationResponse>>() {
					@Override
					public void onServerRequestSuccess(PaginableServerResponse<NotificationResponse> result) {
						show(result, requestedPage);
					}
				}, true);
	}

	private void show(PaginableServerResponse<NotificationResponse> result, int requestedPage) {
		page = requestedPage;
		int totalPages = 1;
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
		adapter.updateItems(bits);
		findViewById(R.id.notifications_empty_text).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		showPaging(page, totalPages);
	}

	/** Dismisses the notification and opens its thread. */
	private void open(NotificationBit bit) {
		if (bit == null) {
			return;
		}
		String dismissId = !StringUtils.isEmpty(bit.getDismissId()) ? bit.getDismissId() : bit.getNotificationId();
		runRequest(new DismissNotificationServerRequest(),
				DismissNotificationServerRequest.createServerRequestParams(bit.getThreadId(), dismissId),
				new ScreenListener<Boolean>() {
					@Override
					public void onServerRequestSuccess(Boolean result) {
					}
				}, false);
		Thread thread = new Thread();
		thread.setThreadid(bit.getThreadId());
		thread.setThreadtitle(bit.getThreadTitle());
		NavigationActivityHelper.startThread(this, thread);
	}

	/** Rows with the thread title and the notification's preview text. */
	private class NotificationAdapter extends UpdatableArrayAdapter<NotificationBit> {

		NotificationAdapter() {
			super(NotificationsActivity.this, R.layout.row_notification, new ArrayList<NotificationBit>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.row_notification, parent, false);
			NotificationBit bit = getItem(position);
			TextView title = view.findViewById(R.id.row_notification_title_text);
			TextView text = view.findViewById(R.id.row_notification_text);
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
