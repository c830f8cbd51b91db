package com.ixvetec.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Attachment;
import com.ixvetec.util.bbcode.HtmlHelper;

import java.util.List;

/**
 * Shows an item's content, as HTML when it has some and as plain text otherwise, above a one-row
 * grid of its attachments. Subclasses say where content and attachments come from.
 */
public abstract class AttachmentViewAdapter<T> extends ViewAdapter<T> {

	/** Width of one attachment cell and the spacing after it, in dp. */
	private static final int CELL_WIDTH_DP = 90;
	private static final int CELL_SPACING_DP = 10;

	private final Activity activity;
	private final DownloadImageListener downloadImageListener;

	public AttachmentViewAdapter(Activity context, DownloadImageListener downloadImageListener) {
		super(R.layout.attachment_view, context);
		this.activity = context;
		this.downloadImageListener = downloadImageListener;
	}

	protected abstract boolean hasHtmlContent(T data);

	protected abstract String getHtmlContent(T data);

	protected abstract String getTextContent(T data);

	protected abstract boolean hasAttachments(T data);

	protected abstract List<Attachment> getAttachments(T data);

	@Override
	protected BaseViewHolder<T> buildViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.contentText = convertView.findViewById(R.id.content_text);
		holder.attachmentsGridView = convertView.findViewById(R.id.attachments_gridview);
		return holder;
	}

	@Override
	protected View fillView(T data, BaseViewHolder<T> viewHolder, View convertView) {
		ViewHolder holder = (ViewHolder) viewHolder;
		// Only one of getHtmlContent and getTextContent is called for each row.
		if (hasHtmlContent(data)) {
			HtmlHelper.htmlToView(holder.contentText, getHtmlContent(data));
		} else {
			holder.contentText.setText(getTextContent(data));
		}

		// getAttachments is called only when hasAttachments is true; a null or empty list hides
		// the grid.
		List<Attachment> attachments = hasAttachments(data) ? getAttachments(data) : null;
		if (attachments != null && !attachments.isEmpty()) {
			// All attachments in one row: a grid in a scrolling parent would show only its first row.
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int count = attachments.size();
			// The grid's parent in attachment_view has to be a LinearLayout, or this cast fails.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.attachmentsGridView.getLayoutParams();
			// The width covers each cell plus its spacing, in pixels. For example, 3 attachments
			// at density 2 give 3 * 100 * 2 = 600 px, with 180 px columns and 20 px gaps.
			params.width = (int) (count * (CELL_WIDTH_DP + CELL_SPACING_DP) * dm.density);
			holder.attachmentsGridView.setLayoutParams(params);
			holder.attachmentsGridView.setColumnWidth((int) (CELL_WIDTH_DP * dm.density));
			holder.attachmentsGridView.setHorizontalSpacing((int) (CELL_SPACING_DP * dm.density));
			holder.attachmentsGridView.setNumColumns(count);
			holder.attachmentsGridView.setAdapter(new AttachmentListAdapter(activity, downloadImageListener, attachments));
			holder.attachmentsGridView.setVisibility(View.VISIBLE);
		} else {
			// Clearing the adapter keeps a reused row from showing the previous item's
			// attachments.
			holder.attachmentsGridView.setAdapter(null);
			holder.attachmentsGridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	protected class ViewHolder extends BaseViewHolder<T> {
		TextView contentText;
		GridView attachmentsGridView;
	}
}
