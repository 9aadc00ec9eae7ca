/*
 * Orders cache entries in a doubly linked list by recency: cacheHit places an entry at _head,
 * whether it was already linked or new, and remove() detaches and returns the _tail entry, the one
 * hit least recently. remove(entry) unlinks an entry from any position. Entries must come from
 * newCacheEntry, since both methods that take an entry reject other types, and link checks throw
 * RuntimeException when an entry's links disagree with _head or _tail.
 */
package com.selrilin.util;

/**
 * LRU implementation of {@link CacheStrategy} 
 */
public class LRUStrategy<K,V> implements CacheStrategy<K,V>
{
  @Override
  public void clear()
  {
    // Only the ends are dropped; entries keep their old _prev and _next links.
    _tail = null;
    _head = null;    
  }

  @Override
  public void cacheHit(CacheEntry<K,V> centry)
  {
    if (!(centry instanceof LRUEntry))
      throw new UnsupportedOperationException("not an LRUEntry");
    LRUEntry<K,V> entry = (LRUEntry<K,V>)centry;
    // A linked entry behind the head is unlinked and moved to the front; for example, hitting C in
    // A<->B<->C makes B the tail and gives C<->A<->B.
    if (null != entry._prev)
    {
      entry._prev._next = entry._next;
      if (null != entry._next)
        entry._next._prev = entry._prev;
      else
      {
        if (!entry.equals(_tail))
          throw new RuntimeException("cacheHit: entry has previous but no next, but isn't the tail");
        _tail = entry._prev;
      }
      entry._prev = null;
      entry._next = _head;
      if (null != _head)
        _head._prev = entry;
      _head = entry;
    }
    else if (null == _head)
    {
      _tail = entry;
      _head = entry;
    }
    else if (!entry.equals(_head))
    {
      // An entry with no _prev that is not the head is treated as unlinked and pushed on the
      // front; hitting the current head changes nothing.
      _head._prev = entry;
      entry._next = _head;
      _head = entry;
    }
  }

  @Override
  public CacheEntry<K, V> remove()
  {
    if (null != _tail)
    {
      if (null != _tail._prev)
      {
        _tail._prev._next = null;
        LRUEntry<K,V> entry = _tail;
        _tail = _tail._prev;
        // Clearing _prev lets a later cacheHit treat the returned entry as unlinked.
        entry._prev = null;
        return entry;
      } // else its the head==tail
      else if (!_tail.equals(_head))
        throw new RuntimeException("tail has no previous, and isn't .equal to head!");
      LRUEntry<K,V> entry = _tail;
      _head = _tail = null;
      return entry;
    }
    return null;
  }

  @Override
  public void remove(CacheEntry<K, V> centry)
  {
    if (!(centry instanceof LRUEntry))
      throw new UnsupportedOperationException("remove: not an LRUEntry");
    LRUEntry<K,V> entry = (LRUEntry<K,V>)centry;
    if (null != entry._prev)
    {
      entry._prev._next = entry._next;
      if (null != entry._next)
        entry._next._prev = entry._prev;
      else
      {
        if (!entry.equals(_tail))
          throw new RuntimeException("remove: entry to be removed has no next, but isn't the tail");
        _tail = entry._prev;
      }
    }
    else if (entry.equals(_head))
    {
      if (null != entry._next)
      {
        _head = entry._next;
        _head._prev = null;
      }
      else // tail=head=entry
        _tail = _head = null;
    }
    else
    {
      // An entry with no _prev must be the head, so an entry that was never hit cannot be removed
      // this way.
      throw new RuntimeException("remove: entry to be removed has no prev, but isn't the head");
    }
    // Both links are reset so the entry can be hit again as a new one.
    entry._prev = entry._next = null;
  }
  
  private LRUEntry<K,V> _head;      // head of LRUEntry list
  private LRUEntry<K,V> _tail;      // end of LRUEntry list; the next entry to throw off the list

  @Override
  public CacheEntry<K,V> newCacheEntry()
  {
    return new LRUEntry<K,V>();
  }
  
  @Override
  public String toString()
  {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("LRUStrategy: []<->[");
    LRUEntry<K,V> ptr = _head;
    while (null != ptr)
    {
      strBuf.append('(').append(ptr.getKey().toString()).append(',').append(ptr.getValue().toString()).append(')');
      ptr = ptr._next;
      strBuf.append("]<->[");
    }
    strBuf.append("]");
    return strBuf.toString();
  }
  
  
  /**
   * LRU implementation of {@link CacheEntry}.
   */
  private static class LRUEntry<K,V> implements CacheEntry<K,V>
  {
    @Override
    public void clear()
    {
      _key = null;
      _val = null;
      _next = _prev = null;
    }

    @Override
    public void setKey(K key)
    {
      _key = key;
    }

    @Override
    public K getKey()
    {
      return _key;
    }

    @Override
    public void setValue(V value)
    {
      _val = value;
    }

    @Override
    public V getValue()
    {
      return _val;
    }

    private K _key;                   // key for this cache entry
    private V _val;                   // value for this cache entry
    private LRUEntry<K,V> _next, _prev; // doubly-linked list of LRUEntrys
  }
}
