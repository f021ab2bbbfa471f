package us.brinonex.elsa.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ListUtils {

    /**
     * Treats null the same as an empty collection.
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return (collection == null) || collection.isEmpty();
    }

    /**
     * A new list of the items, which callers may add to or reorder.
     */
    @SafeVarargs
    public static <T> ArrayList<T> arrayToList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
