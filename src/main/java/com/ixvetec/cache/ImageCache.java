package com.ixvetec.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images for views: from memory, then from the disk cache, else downloaded in the background.
 * Relative URLs are resolved against the forum's base URL. The view's tag is set to the asked URL,
 * and a finished image is set on the view (on the main thread) only if the tag still names that
 * URL, since list rows are reused.
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();
	/**
	 * Used for both the connect and the read timeout: 15 s each.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Null until init runs.
	 */
	private static ImageCache instance;
	/**
	 * Static, so isIdle counts the loads of every instance, including replaced ones.
	 */
	private static final AtomicInteger pendingTasks = new AtomicInteger();

	private final BasicDiskImageCache diskCache;
	private final String baseUrl;
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * At most two loads at once; further ones wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(BasicDiskImageCache diskCache, String baseUrl) {
		this.diskCache = diskCache;
		this.baseUrl = baseUrl;
		// One eighth of the heap limit, in KB: a 64 MB limit gives 65536 / 8 = 8192 KB.
		int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// In KB to match maxKb. The minimum of 1 makes even a tiny bitmap count toward the
				// limit. A 100x100 ARGB_8888 bitmap is 40000 bytes, which is 39 KB.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Replaces the shared instance (the previous one's memory cache is dropped).
	 */
	public static void init(Context context, BasicDiskImageCache diskCache, String baseUrl) {
		instance = new ImageCache(diskCache, baseUrl);
	}

	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * True when no image load is running or waiting to be handed to the main thread.
	 */
	public static boolean isIdle() {
		return pendingTasks.get() == 0;
	}

	/**
	 * Shows the image of url in imageView and then tells the listener (either may be null). A
	 * null or empty url does nothing except forget any earlier URL of the view.
	 */
	public void asyncDownloadImage(final String url, final DownloadImageListener listener, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			if (imageView != null) {
				imageView.setTag(null);
			}
			return;
		}
		if (imageView != null) {
			// Set before any return, so the view's tag always names its latest request and older
			// loads are dropped in deliver.
			imageView.setTag(url);
		}
		final String fullUrl = resolve(url);
		Bitmap cached = memoryCache.get(fullUrl);
		if (cached != null) {
			// A memory hit is shown at once on the caller's thread and is never counted as
			// pending.
			deliver(url, listener, imageView, cached);
			return;
		}
		// Counted before queueing and lowered only on the main thread after delivery, so isIdle is
		// false for the whole trip.
		pendingTasks.incrementAndGet();
		executor.execute(new Runnable() {
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(fullUrl);
				} catch (RuntimeException e) {
					Log.w(TAG, "Could not load image " + fullUrl, e);
				}
				final Bitmap bitmap = loaded;
				mainHandler.post(new Runnable() {
					public void run() {
						try {
							// A failed load tells neither the view nor the listener.
							if (bitmap != null) {
								deliver(url, listener, imageView, bitmap);
							}
						} finally {
							// In finally so a throwing listener still lowers the count.
							pendingTasks.decrementAndGet();
						}
					}
				});
			}
		});
	}

	private void deliver(String url, DownloadImageListener listener, ImageView imageView, Bitmap bitmap) {
		if (imageView != null) {
			// The tag holds the unresolved url, so this compares url, not fullUrl.
			if (!url.equals(imageView.getTag())) {
				return;
			}
			imageView.setImageBitmap(bitmap);
		}
		if (listener != null) {
			listener.onImageDownloaded(url, imageView, bitmap);
		}
	}

	/**
	 * Memory, disk, then network; null when the image cannot be had. Runs in the background.
	 */
	private Bitmap load(String fullUrl) {
		// Checked again because another queued task may have loaded the same URL meanwhile.
		Bitmap bitmap = memoryCache.get(fullUrl);
		if (bitmap == null) {
			bitmap = diskCache.get(fullUrl);
		}
		if (bitmap == null) {
			bitmap = download(fullUrl);
			if (bitmap != null) {
				// Only freshly downloaded images are written to disk.
				diskCache.put(fullUrl, bitmap);
			}
		}
		if (bitmap != null) {
			memoryCache.put(fullUrl, bitmap);
		}
		return bitmap;
	}

	private Bitmap download(String fullUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fullUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status but 200 gives no image.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Image " + fullUrl + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that is not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Could not download image " + fullUrl, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private String resolve(String url) {
		try {
			// An absolute url replaces the base; a relative one is resolved against it, so base
			// ".../forum/" and "img/a.png" give ".../forum/img/a.png".
			return new URL(new URL(baseUrl), url).toString();
		} catch (IOException e) {
			// MalformedURLException is an IOException; an unparsable base or url is used as given.
			return url;
		}
	}
}
