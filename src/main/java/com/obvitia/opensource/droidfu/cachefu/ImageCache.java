package com.obvitia.opensource.droidfu.cachefu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Downloaded image bytes by URL, kept like any other cached object.
 */
public class ImageCache extends ObjectCache {

	public ImageCache(File diskCacheDir) {
		super(diskCacheDir);
	}

	public Bitmap getBitmap(String imageUrl) {
		byte[] data = (byte[]) get(imageUrl);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
