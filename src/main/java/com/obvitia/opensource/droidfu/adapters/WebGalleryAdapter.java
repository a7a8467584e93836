/*
 * Serves the URL list to a Gallery by position. getView reuses the recycled view when it is a
 * WebImageView, applies the current size, crop, background and cache to it, binds the URL and
 * starts the load. A setter change reaches only the views bound after that change.
 */
package com.obvitia.opensource.droidfu.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvitia.opensource.droidfu.cachefu.ImageCache;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

import java.util.List;

/**
 * Gallery items for a list of image URLs, each a WebImageView of the set size and background.
 */
public class WebGalleryAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The list is kept as given, not copied, so outside changes to it change the count and the
	 * items.
	 */
	private final List<String> imageUrls;
	/**
	 * Zero means no background; getView then leaves the view's background untouched.
	 */
	private int itemBackground = 0;
	private int itemWidth = Gallery.LayoutParams.WRAP_CONTENT;
	private int itemHeight = Gallery.LayoutParams.WRAP_CONTENT;
	private ImageCache imageCache;

	public WebGalleryAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	public void setItemBackground(int resId) {
		this.itemBackground = resId;
	}

	public void setItemWH(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;
	}

	public void setPreInitImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the position and not the URL.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebImageView item = convertView instanceof WebImageView ? (WebImageView) convertView : new WebImageView(context);
		item.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		item.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A recycled view keeps any background it already has when itemBackground is zero.
		if (itemBackground != 0) item.setBackgroundResource(itemBackground);
		// The cache is set before loadImage so that the lookup in that call can use it.
		item.setPreInitImageCache(imageCache);
		item.setTag(imageUrls.get(position));
		// The old picture is cleared only when the URL changes. Rebinding the same URL keeps the
		// current picture rather than blanking it.
		if (!imageUrls.get(position).equals(item.getImageUrl())) item.reset();
		item.setImageUrl(imageUrls.get(position));
		item.loadImage();
		return item;
	}
}
