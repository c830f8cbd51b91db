package com.ixvetec.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixvetec.client.httprequest.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps downloaded images as PNG files in {path}/images, one file per URL (named by the URL's
 * md5). Does nothing until {@link #enable()} is called.
 */
public class BasicDiskImageCache {

	private static final String TAG = BasicDiskImageCache.class.getSimpleName();
	private static final String IMAGES_DIR = "images";

	private final File directory;
	private boolean enabled;

	public BasicDiskImageCache(Context context, String path) {
		this.directory = new File(path, IMAGES_DIR);
	}

	/**
	 * Creates the images folder; the cache stays off when it cannot be made.
	 */
	public void enable() {
		// isDirectory is tried first because mkdirs returns false for a folder that already
		// exists.
		enabled = directory.isDirectory() || directory.mkdirs();
		if (!enabled) {
			Log.w(TAG, "Image cache folder not available: " + directory);
		}
	}

	/**
	 * The cached image of this URL, or null.
	 */
	public Bitmap get(String url) {
		if (!enabled) {
			return null;
		}
		File file = fileFor(url);
		// decodeFile gives null for a file it cannot decode, so a damaged file reads as a miss.
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void put(String url, Bitmap bitmap) {
		if (!enabled) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(url));
			// PNG is lossless and ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "Could not store image of " + url, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	private File fileFor(String url) {
		// The md5 hex makes a fixed-length, valid file name for any URL; the same URL always maps
		// to the same file, so a later put overwrites it.
		return new File(directory, Util.md5(url) + ".png");
	}
}
