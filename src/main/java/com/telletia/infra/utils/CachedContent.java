package com.telletia.infra.utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A memory cache bounded in size. When an insert goes over the bound, the entries that are not
 * held (hold count 0) and were accessed least are removed first.
 */
public class CachedContent {

	private static class Entry {
		Object content;
		int holdCount;
		int size;
		int numOfAccessed;
	}

	private final Hashtable<String, Entry> entries = new Hashtable<String, Entry>();
	private final long maxSize;
	private long size;

	/**
	 * @param maxMegaBytes the size bound, in megabytes
	 */
	public CachedContent(int maxMegaBytes) {
		maxSize = maxMegaBytes * 1024L * 1024L;
	}

	public synchronized boolean isExist(String key) {
		return entries.containsKey(key);
	}

	/**
	 * @param holdCount when above 0, the entry is held from now on
	 * @return the content, or null
	 */
	public synchronized Object getContent(String key, int holdCount) {
		Entry e = entries.get(key);
		if (e == null)
			return null;
		e.numOfAccessed++;
		if (holdCount > e.holdCount)
			e.holdCount = holdCount;
		return e.content;
	}

	/**
	 * @param holdCount above 0 keeps the entry from being removed to make room
	 * @param size the content's size in bytes
	 */
	public synchronized void insert(String key, Object content, int holdCount, int size) {
		removeContentByKey(key, false);
		Entry e = new Entry();
		e.content = content;
		e.holdCount = holdCount;
		e.size = size;
		entries.put(key, e);
		this.size += size;
		while (this.size > maxSize && removeLeastAccessed(key))
			;
	}

	/**
	 * @return true when the key was in the cache
	 */
	public synchronized boolean removeContentByKey(String key, boolean doGC) {
		Entry e = entries.remove(key);
		if (e != null)
			size -= e.size;
		if (doGC)
			System.gc();
		return e != null;
	}

	public synchronized void resetCachedContentNumOfAccessed() {
		for (Entry e : entries.values())
			e.numOfAccessed = 0;
	}

	/**
	 * Removes the least accessed entry that is not held, other than keep.
	 * @return false when there is none
	 */
	private boolean removeLeastAccessed(String keep) {
		String least = null;
		int leastAccessed = Integer.MAX_VALUE;
		for (Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Entry> me = it.next();
			Entry e = me.getValue();
			if (e.holdCount <= 0 && !me.getKey().equals(keep) && e.numOfAccessed < leastAccessed) {
				least = me.getKey();
				leastAccessed = e.numOfAccessed;
			}
		}
		if (least == null)
			return false;
		removeContentByKey(least, false);
		return true;
	}
}
