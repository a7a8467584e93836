package com.obvitia.android.loco.common;

import android.widget.ImageView;

import com.commonsware.cwac.cache.SimpleWebImageCache;

/**
 * Tells the bus that the image at url is in the cache and may now be shown in image.
 */
public class ThumbnailMessage {
	final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	final ImageView image;
	final String url;

	public ThumbnailMessage(SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, ImageView image, String url) {
		this.cache = cache;
		this.image = image;
		this.url = url;
	}
}
