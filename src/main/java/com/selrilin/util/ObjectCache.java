package com.selrilin.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * ObjectCache implements an object cache using a two layer (hard/soft object
 * reference) implementation. Entries that are evicted from the first
 * (hard-reference) layer cache are placed in a second layer (soft reference)
 * cache. When a cleared soft reference is encountered in the second layer,
 * the entire soft layer is cleared to avoid out-of-memory exceptions.
 */
public class ObjectCache<K, V> {

    private static final Logger LOGGER = Logger.getLogger(ObjectCache.class);

    private ObjectCache<K, V>.HardCache _hardCache;
    private ObjectCache<K, V>.SoftCache _softCache;
    private boolean _bothLayers;

    /**
     * default size of cache
     */
    private static final int DEFAULT_CACHE_SIZE = 200;

    /**
     * default constructor
     */
    public ObjectCache() {
        this(DEFAULT_CACHE_SIZE);
    }

    /**
     * Constructor
     * 
     * @param totSize
     *            number of entries
     */
    public ObjectCache(int totSize) {
        // Odd totals give the extra slot to the soft layer, e.g. 5 gives hard 2 and soft 3, and 1
        // gives hard 0 and soft 1, so only the soft layer exists.
        this(totSize / 2, totSize / 2 + totSize % 2);
    }

    /**
     * constructor
     * 
     * @param hardSize
     *            the number of entries in the first hard reference layer
     * @param softSize
     *            the number of entires in the second soft reference layer
     */
    public ObjectCache(int hardSize, int softSize) {
        // A size of zero or less leaves that layer null. With both null, cacheObject does nothing
        // and getObject always returns null.
        if (hardSize > 0) {
            _hardCache = new HardCache(hardSize, new LRUStrategy<K, V>());
        }

        if (softSize > 0) {
            _softCache = new SoftCache(softSize, new LRUStrategy<K, SoftReference<V>>());
        }

        // The single-layer branches below are reached only when this is false.
        // SoftCache.getAndRemoveEntry needs _hardCache, so it must only run when this is true.
        _bothLayers = null != _hardCache && null != _softCache;
    }

    /**
     * cache an object
     * 
     * @param key
     *            for accessing the cache
     * @param val
     *            for storing in the cache
     */
    public synchronized void cacheObject(K key, V val) {

        // The key is taken out of the soft layer first, so one key never sits in both layers.
        // Whatever the hard layer evicts is demoted to the soft layer.
        if (_bothLayers) {

            // remove key from soft layer
            _softCache.getAndRemoveEntry(key);

            // add to hard layer
            CacheEntry<K, V> entry = _hardCache.cacheObject(key, val);
            if (null != entry) {
                _softCache.cacheObject(entry.getKey(), entry.getValue());
            }
        } else if (null != _hardCache) {
            _hardCache.cacheObject(key, val);
        } else if (null != _softCache) {
            _softCache.cacheObject(key, val);
        }

    }

    /**
     * fetch the object specified by key; will return null if not found
     * 
     * @param key
     *            the access key to the cache entry
     * 
     * @return the associated value for the key specified
     */
    public synchronized V getObject(K key) {
        V ret = null;

        if (_bothLayers) {
            // A soft-layer hit promotes the value to the hard layer. If that pushes another entry
            // out of the hard layer, the pushed entry moves to the soft layer, so a promotion
            // swaps two entries.
            CacheEntry<K, V> entry = _softCache.getAndRemoveEntry(key);
            if (null != entry) {
                ret = entry.getValue();

                entry = _hardCache.cacheObject(key, ret);
                if (null != entry) {
                    // put it in soft layer
                    _softCache.cacheObject(entry.getKey(), entry.getValue());
                }
            } else {
                // The soft layer is checked first. A miss there, including one caused by a cleared
                // reference that wiped the soft layer, falls back to the hard layer.
                ret = _hardCache.getValue(key);
            }
        } else if (null != _hardCache) {
            ret = _hardCache.getValue(key);
        } else if (null != _softCache) {
            ret = _softCache.getValue(key);
        }

        return ret;
    }

    @Override
    public synchronized String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("cache : ");
        ret.append("hard cache: " + _hardCache);
        ret.append("; soft cache: " + _softCache);
        return ret.toString();
    }

    /**
     * the hard cache layer
     * 
     */
    private class HardCache {

        private int _size;
        private int _capacity;

        private Hashtable<K, CacheEntry<K, V>> _table;
        private CacheStrategy<K, V> _algorithm;

        /**
         * specify both the capacity of the cache and the cache algorithm
         * 
         * @param capacity
         *            number of entries
         * @param strategy
         *            to be employed
         */
        public HardCache(int capacity, CacheStrategy<K, V> strategy) {
            _capacity = capacity;
            _table = new Hashtable<K, CacheEntry<K, V>>();
            _algorithm = strategy;
            _size = 0;
        }

        /**
         * get a new entry
         * 
         * @return new entry
         */
        public CacheEntry<K, V> newCacheEntry() {
            return _algorithm.newCacheEntry();
        }

        /**
         * cache an object
         * 
         * @param key
         *            cache key to object
         * @param value
         *            to store
         * 
         * @return entry if it was evicted; null otherwise
         */
        public CacheEntry<K, V> cacheObject(K key, V value) {

            CacheEntry<K, V> entry = _table.get(key);

            CacheEntry<K, V> ret = null;

            // in cache
            if (null != entry) {
                // Existing key: the value is replaced in place and counted as a hit, and nothing
                // is evicted.
                entry.setValue(value);
                _algorithm.cacheHit(entry);
            } else {
                // The size is bumped before the capacity check, then undone on overflow. The
                // strategy's victim is removed before the new entry goes in, so the size never
                // exceeds the capacity. The victim is returned so the caller can demote it.
                _size++;

                if (_size > _capacity) {
                    _size--;
                    ret = _algorithm.remove();
                    _table.remove(ret.getKey());
                }

                // add to cache
                entry = _algorithm.newCacheEntry();
                entry.setKey(key);
                entry.setValue(value);
                _table.put(key, entry);
                _algorithm.cacheHit(entry);
            }

            return ret;
        }

        /**
         * get value for a key
         * 
         * @param key
         *            to cache
         * 
         * @return value or null if not found
         */
        public V getValue(K key) {
            CacheEntry<K, V> entry = _table.get(key);

            if (null != entry) {
                _algorithm.cacheHit(entry);
                return entry.getValue();
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return new StringBuffer().append("capacity(").append(_capacity).
                    append("),size(").append(_size).append("):{").
                    append(_algorithm.toString()).toString();

        }
    }

    /**
     * the soft reference cache layer
     * 
     */
    private class SoftCache {

        private int _size;
        private int _capacity;

        private Hashtable<K, CacheEntry<K, SoftReference<V>>> _table;
        private CacheStrategy<K, SoftReference<V>> _algorithm;
        private ReferenceQueue<V> _refQueue;

        /**
         * specify both the capacity of the cache and the cache algorithm
         * 
         */
        public SoftCache(int capacity, CacheStrategy<K, SoftReference<V>> strategy) {
            _capacity = capacity;
            _table = new Hashtable<K, CacheEntry<K, SoftReference<V>>>();
            _algorithm = strategy;
            _size = 0;
            _refQueue = new ReferenceQueue<V>();
        }

        /**
         * Drops every soft entry. The fresh queue means references registered with the old queue
         * are never polled again, so they cannot trigger a second clear.
         */
        private void clearState() {
            // we have a cleared soft reference. Clear all
            _table.clear();
            _algorithm.clear();
            _size = 0;
            _refQueue = new ReferenceQueue<V>();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("cleared soft reference encountered in cache, near out-of-memory, state cleared");
            }
        }

        /**
         * One enqueued reference is enough to wipe the whole layer, not just the affected entry.
         */
        private void poll() {
            // a cleared soft reference was enqueued. Clear all
            if (null != _refQueue.poll()) {
                clearState();
            }
        }

        /**
         * try to cache the object
         * 
         * @param key
         *            the key to the cache
         * 
         * @param val
         *            desired for storing
         * 
         * @return entry that was removed, if one was removed
         */
        public CacheEntry<K, SoftReference<V>> cacheObject(K key, V val) {

            CacheEntry<K, SoftReference<V>> ret = null;

            // Every soft-layer operation polls first, so a collector-cleared value resets the
            // layer before it is used.
            poll();

            // A null key or value is ignored and null is returned. Hashtable rejects null keys.
            if (null != key && null != val) {

                CacheEntry<K, SoftReference<V>> entry = _table.get(key);

                if (entry != null) {
                    V oldVal = entry.getValue().get();

                    // A collected value wipes the layer, and the new value is not stored by this
                    // call.
                    if (null == oldVal) {
                        clearState();
                    } else if (oldVal.equals(val)) {
                        // if the old value equals the new one, no need to do anything
                        _algorithm.cacheHit(entry);

                    } else {
                        entry.setValue(new SoftReference<V>(val, _refQueue));
                        _algorithm.cacheHit(entry);
                    }
                } else {

                    entry = _algorithm.newCacheEntry();
                    entry.setKey(key);
                    entry.setValue(new SoftReference<V>(val, _refQueue));

                    _size++;
                    _table.put(key, entry);
                    _algorithm.cacheHit(entry);

                    // Unlike the hard layer, the new entry is added before eviction. It has just
                    // been marked as a hit, so the strategy's victim is an older entry.
                    if (_size > _capacity) {
                        ret = _algorithm.remove();
                        _table.remove(ret.getKey());
                        _size--;
                        ret.clear();
                    }
                }
            }

            return ret;
        }

        /**
         * get and delete the cache entry associated with the key
         * 
         * @param key
         *            to the cache
         * 
         * @return the entry for the key
         */
        public CacheEntry<K, V> getAndRemoveEntry(K key) {
            poll();

            CacheEntry<K, V> ret = null;
            // The entry leaves the table before its reference is checked. If the value was
            // collected, clearState resets the rest and null is returned.
            CacheEntry<K, SoftReference<V>> entry = _table.remove(key);
            if (null != entry) {
                V realVal = entry.getValue().get();

                if (null == realVal) {
                    clearState();
                } else {
                    _algorithm.remove(entry);

                    // The returned entry comes from the hard layer's strategy so it can carry a
                    // plain value. This relies on the hard layer existing.
                    ret = _hardCache.newCacheEntry();
                    ret.setKey(key);
                    ret.setValue(realVal);

                    // The size only drops on the live-value path. On a collected value, clearState
                    // has already reset it to zero.
                    _size--;
                }
            }

            return ret;
        }

        /**
         * the value for the key, null if not found
         * 
         * @param key
         *            to access the cache
         * 
         * @return the value associated with the key
         */
        public V getValue(K key) {
            poll();

            CacheEntry<K, SoftReference<V>> entry = _table.get(key);
            V retVal = null;

            if (null != entry) {
                retVal = entry.getValue().get();

                // A collected value wipes the layer and is reported as not found.
                if (null == retVal) {
                    clearState();
                } else {
                    _algorithm.cacheHit(entry);
                }
            }

            return retVal;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("capacity(").append(_capacity).
                    append("),size(").append(_size).append("):{").
                    append(_algorithm.toString()).toString();

        }
    }
}
