package com.obvitia.android.loco.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.SimpleWebImageCache;

/**
 * Wraps a list adapter: each row's image views (by id) whose tag holds an http(s) URL get that
 * image through the web image cache, at once when cached, else once the bus says it arrived.
 */
public class ThumbnailAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	private final int[] imageIds;

	public ThumbnailAdapter(Activity activity, ListAdapter wrapped,
			SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageIds) {
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		for (int imageId : imageIds) {
			ImageView image = (ImageView) row.findViewById(imageId);
			if (image != null && image.getTag() instanceof String && ((String) image.getTag()).startsWith("http")) {
				String url = (String) image.getTag();
				Drawable drawable = cache.get(url, new ThumbnailMessage(cache, image, url));
				if (drawable != null) image.setImageDrawable(drawable);
			}
		}
		return row;
	}
}
