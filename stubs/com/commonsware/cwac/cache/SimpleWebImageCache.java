/*
 * Stand-in for CommonsWare's cwac-cache SimpleWebImageCache, which no registry serves: images by
 * URL from memory, from the disk folder while the policy keeps the file, else downloaded into it
 * in the background, after which the message goes to the bus.
 */
package com.commonsware.cwac.cache;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleWebImageCache<B extends SimpleWebImageCache.Bus<M>, M> extends CacheBase<String, Drawable> {
	private static final String TAG = "SimpleWebImageCache";

	public interface Bus<M> {
		void send(M message);
	}

	private final B bus;
	private final ExecutorService downloads = Executors.newFixedThreadPool(2);

	public SimpleWebImageCache(File cacheRoot, DiskCachePolicy policy, int maxSize, B bus) {
		super(cacheRoot, policy, maxSize);
		this.bus = bus;
	}

	public B getBus() {
		return bus;
	}

	// null while the image is being fetched
	public Drawable get(final String url, final M message) {
		Drawable drawable = getFromMemory(url);
		if (drawable != null) return drawable;
		final File file = new File(cacheRoot, Integer.toHexString(url.hashCode()));
		if (file.exists() && !policy.eject(file)) {
			drawable = Drawable.createFromPath(file.getPath());
			if (drawable != null) {
				putInMemory(url, drawable);
				return drawable;
			}
		}
		downloads.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
					out.close();
					in.close();
					bus.send(message);
				} catch (Exception ex) {
					Log.w(TAG, "download " + url + " ex: " + ex.toString());
					file.delete();
				}
			}
		});
		return null;
	}
}
