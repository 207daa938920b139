package app.core;

import fm.Holder;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over maps. The map-returning helpers return the map they are given, typed as
 * given, so a caller can chain get/put on it.
 */
public class MapUtil {
    public static <M extends Map<?, ?>> M ensureMap(M map) { return map; }

    public static int size(Map<?, ?> map) {
        return map.size();
    }

    /**
     * The live key set of the map: remove entries only after copying the keys.
     */
    public static <K> Set<K> keySet(Map<K, ?> map) {
        return map.keySet();
    }

    public static <V> Collection<V> values(Map<?, V> map) {
        return map.values();
    }

    /**
     * Adds the entry, replacing any value stored under the key.
     */
    public static <K, V> void put(Map<K, V> map, K key, V value) {
        map.put(key, value);
    }

    /**
     * Returns true if the key was present.
     */
    public static boolean remove(Map<?, ?> map, Object key) {
        if (!map.containsKey(key)) {
            return false;
        }
        map.remove(key);
        return true;
    }

    public static void removeKey(Map<?, ?> map, Object key) {
        map.remove(key);
    }

    /**
     * Removes the entry and hands its value back through the holder (null if absent). Returns
     * true if the key was present.
     */
    public static <V> boolean removeInto(Map<?, V> map, Object key, Holder<? super V> value) {
        boolean found = map.containsKey(key);
        value.setValue(map.remove(key));
        return found;
    }

    /**
     * Hands the value stored under the key back through the holder (null if absent). Returns
     * true if the key was present.
     */
    public static <V> boolean tryGetValue(Map<?, V> map, Object key, Holder<? super V> value) {
        boolean found = map.containsKey(key);
        value.setValue(map.get(key));
        return found;
    }
}
