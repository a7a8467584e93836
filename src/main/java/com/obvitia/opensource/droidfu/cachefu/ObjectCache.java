/*
 * Keeps values in two tiers: a HashMap in memory, and one serialized file per key, named by the
 * MD5 hex of the key. get tries memory first, then the file, and copies a value it reads from disk
 * into memory. put writes both tiers. Every public method that touches the data is synchronized on
 * the instance, so the map and the files change under one lock.
 */
package com.obvitia.opensource.droidfu.cachefu;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable objects by key, in memory and as one file each in the disk cache folder.
 */
public class ObjectCache {
	private static final String TAG = "ObjectCache";

	/**
	 * Nothing is evicted from memory except by a null put or removeAllObjects, so the map grows
	 * with each distinct key.
	 */
	private final Map<String, Object> memCache = new HashMap<String, Object>();
	private final File diskCacheDir;

	public ObjectCache(File diskCacheDir) {
		this.diskCacheDir = diskCacheDir;
		diskCacheDir.mkdirs();
	}

	public String getDiskCacheDirectory() {
		return diskCacheDir.getAbsolutePath();
	}

	private File getFile(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// BigInteger(1, …) reads the digest as a positive number, and %032x pads it with
			// leading zeros, so each file name is exactly 32 hex characters.
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	// memory first, then disk; null when absent or unreadable
	public synchronized Object get(String key) {
		if (memCache.containsKey(key)) return memCache.get(key);
		File file = getFile(key);
		if (!file.exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// If the stored class can no longer be deserialized, this throws, get logs it and
				// returns null, and the file stays on disk.
				Object value = in.readObject();
				memCache.put(key, value);
				return value;
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			Log.w(TAG, "get " + key + " ex: " + ex.toString());
			return null;
		}
	}

	// a null value removes the key
	public synchronized void put(String key, Serializable value) {
		File file = getFile(key);
		if (value == null) {
			memCache.remove(key);
			file.delete();
			return;
		}
		// Memory is updated before the disk write, so the value is still served from memory if
		// that write fails.
		memCache.put(key, value);
		try {
			// The folder is created again here in case it was removed after construction.
			diskCacheDir.mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			Log.w(TAG, "put " + key + " ex: " + ex.toString());
		}
	}

	/**
	 * Empties memory and disk; returns how many entries the disk held.
	 */
	public synchronized int removeAllObjects() {
		memCache.clear();
		int count = 0;
		File[] files = diskCacheDir.listFiles();
		// listFiles returns null when the folder is missing, and the count is then zero.
		if (files != null) {
			for (File file : files) {
				// Only files actually deleted are counted.
				if (file.delete()) count++;
			}
		}
		return count;
	}
}
