package us.brinonex.elsa.utils;

import java.util.Collection;

public class ListUtils {

    /**
     * Treats null the same as an empty collection.
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return (collection == null) || collection.isEmpty();
    }
}
