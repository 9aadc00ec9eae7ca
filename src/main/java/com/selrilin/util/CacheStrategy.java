package com.selrilin.util;

/**
 * 
 * A strategy for maintaining a set of cache entries
 * 
 * The strategy can be used to provide an eviction policy for the cache 
 * and to provide an appropriate data structure for maintaining the cached entries.
 * 
 * It is expected that instances are designed to dovetail with the associated cache implementation
 *
 * @param <K> The type defining the cache key
 * @param <V> The type defining the cache value
 */
public interface CacheStrategy<K, V>
{
    /**
     * Called by a cache implementation for every cache hit on a particular key.
     * @param entry The cache entry that was hit.
     */
    public void cacheHit(CacheEntry<K, V> entry);


    /**
     * Remove an entry from the cache
     * 
     * Typically the entry removed is not defined parameter since the eviction policy 
     * favours certain entries for removal above others.
     * 
     * Note: It is assumed that it is associated cache entry will not longer be used
     * as a result of the return being referenced.
     * 
     * @return The cache entry that would have been referred to by a key that was removed.
     */
    public CacheEntry<K, V> remove();


    /**
     * Remove an entry from the cache
     * 
     * Typically the entry removed is not defined parameter since the eviction policy 
     * favours certain entries for removal above others.
     * 
     * Note: It is assumed that it is associated cache entry will not longer be used
     * as a result of the return being referenced.
     * 
     * @param entry - The cache entry to be removed
     */
    public void remove(CacheEntry<K, V> entry);

    /**
     * Clear the cache entries.
     */
    public void clear();

    /**
     * Create a new cache entry to support this strategy
     * 
     * Typically this will be a bespoke implementation of {@link CacheEntry} designed for immediate use with a
     * specific strategy
     * 
     * @return A new cache entry
     */
    public CacheEntry<K, V> newCacheEntry();
}
