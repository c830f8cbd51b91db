package com.ixvetec.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told on the main thread when an image asked of {@link ImageCache} has been set on its view.
 */
public interface DownloadImageListener {

	/**
	 * view is null when none was asked; called only when an image was obtained and, with a view,
	 * its tag still named url.
	 */
	void onImageDownloaded(String url, ImageView view, Bitmap bitmap);
}
