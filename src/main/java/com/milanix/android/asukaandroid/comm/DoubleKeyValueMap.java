package com.milanix.android.asukaandroid.comm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level map: key1 selects an inner map from key2 to value. Both levels are ConcurrentHashMaps,
 * which reject null keys and null values.
 */
public class DoubleKeyValueMap <K1, K2, V>{
    /**
     * k1_k2V_map Key1 Key2 Value,
     */
    private final ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    /**
     * Put element; ignored if any argument is null
     *
     * @param key1
     * @param key2
     * @param value
     */
    public void put(K1 key1, K2 key2, V value) {
        // Nulls are dropped quietly here instead of letting ConcurrentHashMap throw
        // NullPointerException.
        if (key1 == null || key2 == null || value == null) return;

        ConcurrentHashMap<K2, V> k2_V_map = null;
        // Reuses the inner map for key1 when there is one, otherwise creates and stores a new one.
        if (k1_k2V_map.containsKey(key1)) {
            k2_V_map = k1_k2V_map.get(key1);
            if (k2_V_map != null) {
                k2_V_map.put(key2, value);
            } else {
                k2_V_map = new ConcurrentHashMap<K2, V>();
                k2_V_map.put(key2, value);
                k1_k2V_map.put(key1, k2_V_map);
            }
        } else {
            k2_V_map = new ConcurrentHashMap<K2, V>();
            k2_V_map.put(key2, value);
            k1_k2V_map.put(key1, k2_V_map);
        }
    }

    /**
     * Get the Key1 Set
     */
    public Set<K1> getFirstKeys() {
        // Returns the map's live key view, so later puts and removes show through it.
        return k1_k2V_map.keySet();
    }
    /**
     * Get the Key2-Value map
     *
     * @return Key2-Value map
     */
    public ConcurrentHashMap<K2, V> get(K1 key1) {
        // Returns the live inner map, or null when key1 is absent.
        return k1_k2V_map.get(key1);
    }

    /**
     * Get elements
     *
     * @param key1
     * @param key2
     */
    public V get(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> k2_v_map = k1_k2V_map.get(key1);
        if (k2_v_map == null) return null;
        return k2_v_map.get(key2);
    }


    /**
     * Get the Value Set
     *
     * @param key1
     * @return Value set
     */
    public Collection<V> getAllValues(K1 key1) {
        ConcurrentHashMap<K2, V> k2VMap = k1_k2V_map.get(key1);
        // Returns null rather than an empty collection when key1 is absent.
        return k2VMap == null ? null : k2VMap.values();
    }

    /**
     * Get the Value Set
     *
     * @return Value set
     */
    public Collection<V> getAllValues() {
        // Flattens every inner map into a new list, so the result is a copy.
        Collection<V> vList = null;
        Set<K1> keySet = k1_k2V_map.keySet();
        if (keySet != null) {
            vList = new ArrayList<V>();
            for (K1 k1 : keySet) {
                Collection<V> vCol = k1_k2V_map.get(k1).values();
                if (vCol != null) vList.addAll(vCol);
            }
        }
        return vList;
    }

    /**
     * Check element is exist
     *
     * @param key1
     * @param key2
     */
    public boolean containsKey(K1 key1, K2 key2) {
        if (k1_k2V_map.containsKey(key1)) return k1_k2V_map.get(key1).containsKey(key2);

        return false;
    }

    /**
     * Check element is exist
     *
     * @param key1
     */
    public boolean containsKey(K1 key1) {
        return k1_k2V_map.containsKey(key1);
    }

    /**
     * Get the size of all elements
     *
     * @return The size of all elements
     */
    public int size() {
        // Sums the inner map sizes. For example, {a:{x,y}, b:{z}} gives 3.
        if (k1_k2V_map.size() == 0) {
            return 0;
        }
        int size = 0;
        for (ConcurrentHashMap<K2, V> v : k1_k2V_map.values()) {
            size += v.size();
        }
        return size;
    }

    /**
     * Remove elements
     *
     * @param key1
     */
    public void remove(K1 key1) {
        k1_k2V_map.remove(key1);
    }

    /**
     * Remove elements
     *
     * @param key1
     * @param key2
     */
    public void remove(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> k2VMap = k1_k2V_map.get(key1);
        if (k2VMap != null) k2VMap.remove(key2);

        // An emptied inner map is dropped together with its key1, so containsKey(key1) becomes
        // false once its last entry is removed.
        if (k2VMap == null || k2VMap.isEmpty()) k1_k2V_map.remove(key1);
    }

    /**
     * Clean up
     */
    public void clear() {
        // Inner maps are cleared too, so any inner map handed out earlier by get(key1) is emptied
        // as well.
        if (k1_k2V_map.size() > 0) {
            for (ConcurrentHashMap<K2, V> map : k1_k2V_map.values()) {
                map.clear();
            }
            k1_k2V_map.clear();
        }
    }
}
