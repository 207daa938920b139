package app.core;

import fm.DoubleFunction;
import fm.icelink.CompareResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {
    /**
     * Sorts the list in place (stable). A null result from the comparer counts as equal.
     */
    public static <T> void sort(List<T> list, final DoubleFunction<T, T, CompareResult> comparer) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                CompareResult result = comparer.invoke(a, b);
                return (result == CompareResult.Negative) ? -1 : (result == CompareResult.Positive) ? 1 : 0;
            }
        });
    }
}
