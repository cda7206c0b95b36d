package com.garnolia.lib.mix.datastore;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Evicts in insertion order; reads and re-puts never change a key's place.
 */
public class FifoCache<K, V> {
    public static final int DEFAULT_CAPACITY = 5;
    
    int maxCapacity;
    List<K> keys;
    Hashtable<K, V> cache;

    /**
     * Capacity must be at least one; at zero the first put reads keys.get(0) on an empty list.
     */
    public FifoCache(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        keys = new LinkedList<K>();
        cache = new Hashtable<K, V>(maxCapacity);
    }

    public FifoCache() {
        this(DEFAULT_CAPACITY);
    }
    private void log(String msg) {
    }
    
    public synchronized V get(K k) {
    	log("getting "+k);
    	// Only used for logging; the lookup result comes from the table alone.
    	boolean inkeys = keys.contains(k);
    	log("   - "+( inkeys ? "" : " not")+" found in keys");
        
        V res = cache.get(k);
    	log("   - "+( res!=null ? "" : " not")+" found in cache");
    	
        return res;
    }

    public synchronized V put(K k, V v) {
    	// If the value is already there, then don't change the order
    	// just update the value for this key
    	log("putting "+k);
    	log("   "+v);
        if (!keys.contains(k)) {
            // With capacity 2, putting a, b, c evicts a.
            if (keys.size() >= maxCapacity) {
                K rmKey = keys.get(0);

                // we are at capacity, so remove first in list
                keys.remove(0);
                cache.remove(rmKey);
            }
            keys.add(k);
        }
        
        // Hashtable rejects null keys and values with NullPointerException.
        V old = cache.put(k, v);
    	log("   - old value was "+old);
    	
        return old;
    }
}
