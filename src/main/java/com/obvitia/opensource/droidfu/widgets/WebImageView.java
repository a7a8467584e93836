package com.obvitia.opensource.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obvitia.opensource.droidfu.cachefu.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image view that shows the image at its URL, taken from the pre-set ImageCache or downloaded
 * into it off the UI thread. Without a URL, or when the download fails, it shows the no-image
 * drawable.
 */
public class WebImageView extends ImageView {
	private static final String TAG = "WebImageView";

	private String imageUrl = "";
	private ImageCache imageCache;
	private int noImageDrawable = 0;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPreInitImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	public void setNoImageDrawable(int resId) {
		this.noImageDrawable = resId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl == null ? "" : imageUrl;
	}

	// clears the image shown, so a new URL does not show the old picture while it loads
	public void reset() {
		setImageDrawable(null);
	}

	public void loadImage() {
		final String url = imageUrl;
		Bitmap cached = (TextUtils.isEmpty(url) || imageCache == null) ? null : imageCache.getBitmap(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		showNoImage();
		if (TextUtils.isEmpty(url)) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] data = download(url);
				if (data == null) return;
				if (imageCache != null) imageCache.put(url, data);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// a later URL wins over this one
						if (url.equals(imageUrl)) {
							setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
						}
					}
				});
			}
		}).start();
	}

	private void showNoImage() {
		if (noImageDrawable != 0) setImageResource(noImageDrawable);
	}

	private static byte[] download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
			in.close();
			connection.disconnect();
			return out.toByteArray();
		} catch (Exception ex) {
			Log.w(TAG, "download " + url + " ex: " + ex.toString());
			return null;
		}
	}

	@Override
	public String toString() {
		return TAG + " [imageUrl=" + imageUrl + "]";
	}
}
