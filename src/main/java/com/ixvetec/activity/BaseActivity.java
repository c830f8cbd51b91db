package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.PageNav;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: runs server requests with the loading dialog, shows errors with
 * DialogHelper and cancels the screen's pending requests when it is destroyed.
 */
public abstract class BaseActivity extends Activity {

	/** Wrapping listeners of the requests still running; each one is its request's owner. */
	private final List<Object> pendingOwners = new ArrayList<Object>();
	/** Owners of the running requests that asked for the loading dialog. */
	private final List<Object> loadingOwners = new ArrayList<Object>();
	private boolean destroyed;
	/** Page and page count last shown in the paging bar; its buttons go from there. */
	private int pagingPage = 1;
	private int pagingTotalPages = 1;

	/**
	 * Listener of a screen's request whose error goes to showError and whose cancel does nothing.
	 */
	protected abstract class ScreenListener<T> implements ServerRequestListener<T> {

		@Override
		public void onServerRequestError(AppError error) {
			showError(error);
		}

		@Override
		public void onServerRequestCanceled() {
		}
	}

	/** Loads one page of a paged screen. */
	protected interface PageLoader {
		void load(int page);
	}

	/**
	 * Makes the previous/next buttons of the screen's paging bar (layout paging_bar) load the page
	 * before/after the one last shown with showPaging, when there is one.
	 */
	protected void setUpPagingBar(final PageLoader loader) {
		findViewById(R.id.previous_page_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pagingPage > 1) {
					loader.load(pagingPage - 1);
				}
			}
		});
		findViewById(R.id.next_page_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pagingPage < pagingTotalPages) {
					loader.load(pagingPage + 1);
				}
			}
		});
	}

	/**
	 * Shows "Page page of totalPages" (at least one page) in the paging bar and enables previous
	 * and next where there is such a page.
	 */
	protected void showPaging(int page, int totalPages) {
		pagingPage = page;
		pagingTotalPages = totalPages;
		int total = Math.max(totalPages, 1);
		((TextView) findViewById(R.id.page_text)).setText(getString(R.string.pagingbar_page, page, total));
		findViewById(R.id.previous_page_button).setEnabled(page > 1);
		findViewById(R.id.next_page_button).setEnabled(page < total);
	}

	/**
	 * showPaging for a paged answer: its page (at least 1) of its page count (at least that page);
	 * requestedPage of 1 without page info. Returns the page shown.
	 */
	protected int showPaging(PageNav pageNav, int requestedPage) {
		int page = requestedPage;
		int totalPages = 1;
		if (pageNav != null) {
			page = Math.max(1, pageNav.getPageNumber());
			totalPages = Math.max(page, pageNav.getTotalPages());
		}
		showPaging(page, totalPages);
		return page;
	}

	/**
	 * Runs request through its asyncExecute with a wrapping listener that is remembered as owner;
	 * shows DialogHelper.LOADING_PROGRESS_DIALOG while it runs when showLoading (dismissed on any
	 * outcome); errors go to the given listener (which usually calls showError).
	 */
	protected <T> void runRequest(ServerRequest<T> request, ServerRequestParams params,
			final ServerRequestListener<T> listener, final boolean showLoading) {
		ServerRequestListener<T> wrapper = new ServerRequestListener<T>() {
			@Override
			public void onServerRequestSuccess(T result) {
				if (finish(this)) {
					listener.onServerRequestSuccess(result);
				}
			}

			@Override
			public void onServerRequestError(AppError error) {
				if (finish(this)) {
					listener.onServerRequestError(error);
				}
			}

			@Override
			public void onServerRequestCanceled() {
				if (finish(this)) {
					listener.onServerRequestCanceled();
				}
			}

			/** Forgets this request and hides the loading dialog; false when the screen is gone. */
			private boolean finish(Object owner) {
				pendingOwners.remove(owner);
				if (loadingOwners.remove(owner) && loadingOwners.isEmpty() && !destroyed) {
					dismissLoading();
				}
				return !destroyed;
			}
		};
		pendingOwners.add(wrapper);
		if (showLoading) {
			loadingOwners.add(wrapper);
			if (loadingOwners.size() == 1 && !destroyed && !isFinishing()) {
				showDialog(DialogHelper.LOADING_PROGRESS_DIALOG);
			}
		}
		request.asyncExecute(params, wrapper);
	}

	private void dismissLoading() {
		try {
			dismissDialog(DialogHelper.LOADING_PROGRESS_DIALOG);
		} catch (IllegalArgumentException e) {
			// never shown
		}
	}

	/** Cancels every request this screen started and is still waiting for. */
	protected void cancelPendingRequests() {
		for (Object owner : new ArrayList<Object>(pendingOwners)) {
			ServerRequest.cancelRequestsForListener(owner);
		}
	}

	/** Shows the error with DialogHelper. */
	protected void showError(AppError error) {
		DialogHelper.showDialog(this, error);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = DialogHelper.onCreateDialog(this, id);
		if (id == DialogHelper.LOADING_PROGRESS_DIALOG) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					loadingOwners.clear();
					cancelPendingRequests();
					if (!isFinishing()) {
						showDialog(DialogHelper.OPERATION_WAS_CANCELED);
					}
				}
			});
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		cancelPendingRequests();
		pendingOwners.clear();
		super.onDestroy();
	}
}
