package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over lists and arrays. The list-returning helpers return the list they are
 * given, so a caller can chain get/set on it.
 */
public class ListAccess {
    public static <T> List<T> asList(List<T> list) { return list; }

    public static int size(Collection<?> list) { return list.size(); }

    public static <T> void addAll(List<T> list, T[] items) {
        Collections.addAll(list, items);
    }

    public static <T> void addAll(List<T> list, Collection<? extends T> items) {
        list.addAll(items);
    }

    public static <T> void insert(List<T> list, int index, T item) {
        list.add(index, item);
    }

    public static void removeAt(List<?> list, int index) {
        list.remove(index);
    }

    /**
     * A new list holding the array's items.
     */
    public static <T> ArrayList<T> toArrayList(T[] items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
