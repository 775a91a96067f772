/*
 * Keeps bitmaps as PNG files named from the MD5 of their key, and evicts the least recently used
 * ones once their total size passes a byte limit. An access-ordered LinkedHashMap, wrapped for
 * synchronization, maps file names to files. cacheByteSize tracks the sum of their lengths, and
 * the constructor rebuilds both from files already in the folder. put writes the file, then
 * updates the map and size and trims under the map's lock; get looks the file up by the same name
 * and decodes it from disk.
 */
package com.zalrelia.yunma.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 图片磁盘缓存：每个 key 存成目录下的一个 PNG 文件，总大小超过上限时按最久未用删除。
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	private long cacheByteSize = 0;
	/**
	 * Access order (the third constructor argument, true) moves an entry to the end whenever it is
	 * read, so iteration starts at the least recently used entry.
	 */
	private final Map<String, File> mLinkedHashMap =
			Collections.synchronizedMap(new LinkedHashMap<String, File>(32, 0.75f, true));

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
		// Files found at startup enter the map in listing order, not by last use, and only names
		// with the cache_ prefix are counted.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
					mLinkedHashMap.put(file.getName(), file);
					cacheByteSize += file.length();
				}
			}
		}
	}

	/** 打开缓存目录，目录不可用时退回到应用内部缓存目录 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// A folder that cannot be created or written falls back to a folder of the same name
		// inside the app's internal cache.
		if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
			cacheDir = new File(context.getCacheDir(), cacheDir.getName());
			cacheDir.mkdirs();
		}
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}

	/**
	 * If compressing or writing throws, the method returns before touching the map, so the size
	 * total is left unchanged.
	 */
	public void put(String key, Bitmap data) {
		String name = createFileName(key);
		File file = new File(mCacheDir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			data.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		synchronized (mLinkedHashMap) {
			File old = mLinkedHashMap.put(name, file);
			if (old != null) {
				cacheByteSize -= old.length();
			}
			cacheByteSize += file.length();
			flushCache();
		}
	}

	public Bitmap get(String key) {
		File file = mLinkedHashMap.get(createFileName(key));
		// An entry whose file has vanished returns null but stays in the map.
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private void flushCache() {
		// Eviction stops at one entry, so a single file larger than the limit stays cached.
		while (cacheByteSize > mMaxCacheByteSize && mLinkedHashMap.size() > 1) {
			Map.Entry<String, File> eldest = mLinkedHashMap.entrySet().iterator().next();
			cacheByteSize -= eldest.getValue().length();
			eldest.getValue().delete();
			mLinkedHashMap.remove(eldest.getKey());
		}
	}

	private static String createFileName(String key) {
		return CACHE_FILENAME_PREFIX + Util.md5(key);
	}
}
