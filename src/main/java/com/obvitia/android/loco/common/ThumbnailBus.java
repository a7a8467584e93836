package com.obvitia.android.loco.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.commonsware.cwac.cache.SimpleWebImageCache;

/**
 * Hands a downloaded thumbnail to its image view on the UI thread, unless the view has been
 * recycled for another URL meanwhile.
 */
public class ThumbnailBus implements SimpleWebImageCache.Bus<ThumbnailMessage> {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void send(final ThumbnailMessage message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (message.url.equals(message.image.getTag())) {
					Drawable drawable = message.cache.get(message.url, message);
					if (drawable != null) message.image.setImageDrawable(drawable);
				}
			}
		});
	}
}
