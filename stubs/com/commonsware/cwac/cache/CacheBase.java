/*
 * Stand-in for CommonsWare's cwac-cache CacheBase, which no registry serves: an in-memory cache
 * of at most maxSize entries over a disk folder whose files a policy may eject.
 */
package com.commonsware.cwac.cache;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheBase<K, V> {

	public interface DiskCachePolicy {
		// true when the cached file is too old to use
		boolean eject(File file);
	}

	protected final File cacheRoot;
	protected final DiskCachePolicy policy;
	private final Map<K, V> memory;

	public CacheBase(File cacheRoot, DiskCachePolicy policy, final int maxSize) {
		this.cacheRoot = cacheRoot;
		this.policy = policy;
		this.memory = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	protected synchronized V getFromMemory(K key) {
		return memory.get(key);
	}

	protected synchronized void putInMemory(K key, V value) {
		memory.put(key, value);
	}
}
