package com.obvitia.opensource.genericstore;

import android.app.Application;
import android.content.Context;

import com.obvitia.opensource.droidfu.cachefu.ImageCache;
import com.obvitia.opensource.droidfu.cachefu.ObjectCache;

import java.io.File;

/**
 * Application base class: an object cache and an image cache under one folder of the app's cache
 * directory, and the active screens by class name.
 */
public abstract class ApplicationObviTia extends Application {

	private String mainCacheDirName_AppCache = "appCache";
	private ObjectCache objectCache;
	private ImageCache imageCache;

	// to set before the caches are first taken
	public void setMainCacheDirName_AppCache(String dirName) {
		mainCacheDirName_AppCache = dirName;
	}

	public synchronized ObjectCache getObjectCache() {
		if (objectCache == null) {
			objectCache = new ObjectCache(new File(getCacheDir(), mainCacheDirName_AppCache + "/objectcache"));
		}
		return objectCache;
	}

	public synchronized ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(new File(getCacheDir(), mainCacheDirName_AppCache + "/imagecache"));
		}
		return imageCache;
	}

	public abstract void clearImageCacheFu();

	public abstract void clearObjectCacheFu();

	public abstract Context getActiveContext(String className);

	public abstract void setActiveContext(String className, Context context);

	public abstract void resetActiveContext(String className);

	public abstract void onClose();
}
