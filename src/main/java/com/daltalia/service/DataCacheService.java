/*
 * Keeps service data in memory under case-insensitive string keys, since each get and put
 * lowercases the key first.
 */
package com.daltalia.service;

import android.support.v4.util.LruCache;

/**
 * 服务层数据缓存
 */
public class DataCacheService extends BaseService {
    private LruCache<String, Object> mLruCache;

    public DataCacheService() {
        // LruCache counts entries by default because sizeOf is not overridden, so this caps the
        // cache at 5,242,880 entries, not bytes.
        int cacheSize = 1024 * 1024 * 5;
        mLruCache = new LruCache<>(cacheSize);
    }

    public <T> T get(String key) {
        return (T) mLruCache.get(key.toLowerCase());
    }

    /**
     * On a miss this returns a new cls instance without caching it, or null if creation fails.
     */
    public <T> T get(String key, Class<T> cls) {
        T t = (T) mLruCache.get(key.toLowerCase());
        if (t == null) {
            try {
                t = cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public void put(String key, Object value) {
        mLruCache.put(key.toLowerCase(), value);
    }

    public void clear() {
        mLruCache.evictAll();
    }
}
