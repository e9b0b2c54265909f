/*
 * Keeps serialized objects as files in one directory and tracks them in a synchronized,
 * access-ordered LinkedHashMap from file name to absolute path, so iteration runs from least to
 * most recently used. openCache prepares the directory, and the constructor registers the cache
 * files already there. put(Object) writes an object, records it and trims the eldest entries,
 * while getFirstCache and removeFirst work on the least recently used entry. The public methods
 * that change the map hold the map's lock. The static helpers resolve a cache directory and delete
 * its cache files without an instance.
 */
package com.nornevel.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {

    private static final String TAG = "GHWSDK_3.3.0.3_" + DiskLruCache.class.getSimpleName();

    private static final String CACHE_FILENAME_PREFIX = "Cache_";
    /**
     * Cap on how many eldest entries one flushCache call evicts, so a cache far over its limit
     * shrinks by at most this many per put.
     */
    private static final int MAX_REMOVALS = 4;
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;
    private final File mCacheDir;
    /**
     * Checked only in flushCache, so a value from setMaxCacheItemSize takes effect at the next
     * successful put.
     */
    private int maxCacheItemSize = 20; // 默认最多缓存20个对象
    /**
     * Mirrors the map's size; the private put and remove and flushCache refresh it after each
     * change they make.
     */
    private int mCacheItemSize = 0;
    /**
     * 使用Collections.synchronizedMap方法来包装一个LinkedHashMap
     */
    private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

    /**
     * Used for both listing and deleting, so files in the directory without the cache prefix are
     * never loaded or removed.
     */
    private static final FilenameFilter mCacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    private DiskLruCache(File cacheDir) {
        this.mCacheDir = cacheDir;
        loadAllCache();
    }

    /**
     * Returns null when the path is not a writable directory even after mkdirs, so callers must
     * check the result.
     */
    public static DiskLruCache openCache(File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir);
        }
        return null;
    }

    /**
     * Works on disk only: the files go, but an open instance for that directory keeps its map
     * entries.
     */
    public static void clearCache(Context context, File cacheToDir, String uniqueName) {
        File cacheDir = getDiskCacheDir(context, cacheToDir, uniqueName);
        clearCache(cacheDir);
    }

    private static void clearCache(File cacheDir) {
        File[] files = cacheDir.listFiles(mCacheFileFilter);
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * The returned subdirectory is not created here; openCache does that.
     */
    public static File getDiskCacheDir(Context context, File cacheToDir, String uniqueName) {
        File cacheDir = null;
        if (cacheToDir != null && (cacheToDir.exists() || cacheToDir.mkdirs())) {
            cacheDir = new File(cacheToDir, uniqueName);
        } else {
            cacheDir = new File(DiskLruCache.getSystemCacheDir(context), uniqueName);
        }
        return cacheDir;
    }

    /**
     * Registers files without eviction, so after loading the map can hold more than
     * maxCacheItemSize entries until later puts trim it; their starting order is whatever
     * listFiles returns.
     */
    public void loadAllCache() {
        if (mCacheDir != null && mCacheDir.exists() && mCacheDir.isDirectory()) {
            synchronized (mLinkedHashMap) {
                File[] files = mCacheDir.listFiles(mCacheFileFilter);
                if (files != null) {
                    for (File f : files) {
                        put(f.getName(), f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * The lookup also marks an existing entry as recently used, and then nothing is written; the
     * entry is recorded only after writeObjectToFile reports a write, so objects that are not
     * Serializable leave no trace.
     */
    public void put(Object obj) {
        synchronized (mLinkedHashMap) {
            String key = createCacheKey(obj);
            if (mLinkedHashMap.get(key) == null) {
                try {
                    String diskFile = new File(mCacheDir, key).getAbsolutePath();
                    boolean added = writeObjectToFile(obj, diskFile);
                    if (added) {
                        put(key, diskFile);
                        flushCache();
                        LogUtil.i(TAG, "Add an object to cache: " + diskFile);
                    }
                } catch (final IOException e) {
                    LogUtil.e(TAG, "Error in put object to file : " + LogUtil.getStackTrace(e));
                }
            }
        }
    }

    public Object getFirstCache() {
        // The check and the iteration hold the map's lock, as put and clearCache do.
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.isEmpty()) {
                return null;
            }
            // Walking the entry set does not reorder an access-ordered map, so this reads the
            // least recently used entry and leaves it in the map.
            Map.Entry<String, String> firstEntry = mLinkedHashMap.entrySet().iterator().next();
            // An unreadable file gives null, the same as an empty cache.
            return get(firstEntry.getValue());
        }
    }

    public Object get(String diskPath) {
        Object obj = null;
        try {
            obj = readObjectFromFile(diskPath);
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.e(TAG, "Read object from file error: " + diskPath + "\n" + LogUtil.getStackTrace(e));
        }
        return obj;
    }

    /**
     * With deleteItem false only the map entry goes; the file stays, and the next loadAllCache of
     * this directory registers it again.
     */
    public void removeFirst(boolean deleteItem) {
        // The check, the iteration and the removal hold the map's lock, as put and clearCache do.
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.isEmpty()) {
                return;
            }
            Map.Entry<String, String> firstEntry = mLinkedHashMap.entrySet().iterator().next();
            if (deleteItem) {
                File f = new File(firstEntry.getValue());
                if (f.exists()) {
                    f.delete();
                }
            }
            remove(firstEntry.getKey());
        }
    }

    public void clearCache() {
        synchronized (mLinkedHashMap) {
            clearCache(mCacheDir);
            mLinkedHashMap.clear();
        }
    }

    public void setMaxCacheItemSize(int count) {
        maxCacheItemSize = count;
    }

    private static String createCacheKey(Object obj) {
        return CACHE_FILENAME_PREFIX + obj.getClass().getSimpleName() + "@" + obj.hashCode() + ".cache";
    }

    private static File getSystemCacheDir(Context context) {
        File cacheDir = null;
        if (FileUtil.hasExternalStorage() || !FileUtil.isExternalStorageRemovable()) {
            cacheDir = FileUtil.getExternalCacheDir(context);
        } else {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    private void flushCache() {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        // Example: limit 20 and 26 entries; one call removes the 4 eldest, leaving 22 for later
        // puts to trim. It runs under the lock that put holds.
        for (int i = 0; i < MAX_REMOVALS && mCacheItemSize > maxCacheItemSize; i++) {
            eldestEntry = mLinkedHashMap.entrySet().iterator().next();
            eldestFile = new File(eldestEntry.getValue());
            mLinkedHashMap.remove(eldestEntry.getKey());
            eldestFile.delete();
            mCacheItemSize = mLinkedHashMap.size();
            LogUtil.d(TAG, "flushCache - Removed cache file, " + eldestFile);
        }
    }

    private void put(String key, String diskFile) {
        mLinkedHashMap.put(key, diskFile);
        mCacheItemSize = mLinkedHashMap.size();
    }

    private void remove(String key) {
        if (mLinkedHashMap.containsKey(key)) {
            mLinkedHashMap.remove(key);
            mCacheItemSize = mLinkedHashMap.size();
        }
    }

    /**
     * Serialization errors surface as IOException in put, which logs them. Closing the object
     * stream first flushes its buffered data into the file.
     */
    private boolean writeObjectToFile(Object obj, String file) throws IOException {
        boolean added = false;
        if (obj instanceof Serializable) {
            FileOutputStream fos = null;
            ObjectOutputStream out = null;
            try {
                fos = new FileOutputStream(file);
                out = new ObjectOutputStream(fos);
                out.writeObject(obj);
                added = true;
            } finally {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }
        return added;
    }

    /**
     * Both streams are closed whether readObject returns or throws.
     */
    private Object readObjectFromFile(String file) throws IOException,
            ClassNotFoundException {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = new FileInputStream(new File(file));
            in = new ObjectInputStream(fis);
            return in.readObject();
        } finally {
            if (in != null) {
                in.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }
}
