/*
 * Binds each attachment to a recycled grid cell. getView resets the cell to the file icon and
 * starts an async image-cache download when the attachment has a picture URL. It then shows the
 * decoded file name and tags the cell with its attachment. The one click listener, this adapter,
 * reads that tag to choose the URL to open.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.build_5414.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.Attachment;
import com.ixvetec.server.requests.RequestServicesManager;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Grid cells of a post's attachments: the picture (through the image cache) or a file placeholder,
 * and the file name. A tap opens the attachment's URL in a viewer.
 */
public class AttachmentListAdapter extends ArrayAdapter<Attachment> implements View.OnClickListener {

	private final Activity activity;
	private final DownloadImageListener downloadImageListener;

	public AttachmentListAdapter(Activity activity, DownloadImageListener downloadImageListener, List<Attachment> attachments) {
		super(activity, R.layout.attachment_grid_item, attachments);
		this.activity = activity;
		this.downloadImageListener = downloadImageListener;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.attachment_grid_item, parent, false);
			// The listener is attached only when a cell is inflated; a recycled cell keeps it.
			convertView.setOnClickListener(this);
		}
		Attachment attachment = getItem(position);
		convertView.setTag(attachment);

		ImageView thumbnail = convertView.findViewById(R.id.attachment_thumbnail);
		// The icon is reset first so a recycled cell never keeps the previous attachment's picture
		// while the download runs or when there is none.
		thumbnail.setImageResource(R.drawable.attachment_file);
		if (!StringUtils.isEmpty(attachment.getPictureurl())) {
			ServicesManager.getImageCache().asyncDownloadImage(attachment.getPictureurl(), downloadImageListener, thumbnail);
		}

		TextView name = convertView.findViewById(R.id.attachment_filename);
		String filename = attachment.getFilename();
		// Html.fromHtml decodes entities, so "a&amp;b.pdf" shows as "a&b.pdf".
		name.setText(filename == null ? "" : Html.fromHtml(filename).toString());
		return convertView;
	}

	@Override
	public void onClick(View view) {
		Attachment attachment = (Attachment) view.getTag();
		String url = attachment.getUrl();
		// The file URL wins and the picture URL is the fallback; with neither, the tap does
		// nothing.
		if (StringUtils.isEmpty(url)) {
			url = attachment.getPictureurl();
		}
		if (StringUtils.isEmpty(url)) {
			return;
		}
		try {
			// The forum may send URLs relative to its address.
			URL fullUrl = new URL(new URL(RequestServicesManager.getURIManager().getBaseUrl()), url);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl.toString())));
		} catch (MalformedURLException e) {
			Log.w(AttachmentListAdapter.class.getSimpleName(), "Bad attachment URL: " + url);
		} catch (ActivityNotFoundException e) {
			Log.w(AttachmentListAdapter.class.getSimpleName(), "No viewer for " + url);
		}
	}
}
