package com.selrilin.util;

/**
 * Interface to a cache entry
 * 
 * Implementations need to be able to maintain a representation of a cache entry in a a 
 * variety of data structures - e.g. queues, lists, maps.
 * 
 *
 * @param <K> The type defining the cache key
 * @param <V> The type defining the cache value
 */
public interface CacheEntry<K, V> 
{
    /**
     * Sets  the key to null
     */
    public void clear();

    /**
     * Set the entry's key
     * @param key - The cache entry's key.
     */
    public void setKey(K key);

    /**
     * The entry's key
     * @return The cache entry's key
     */
    public K getKey();

    /**
     * Set the entry's value
     * @param value - Get the value
     */
    public void setValue(V value);

    /**
     * The entry's value
     * @return The cache entry's value
     */
    public V getValue();
}
