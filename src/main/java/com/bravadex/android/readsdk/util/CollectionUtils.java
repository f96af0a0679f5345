/*
 * Null-tolerant emptiness check for lists.
 */
package com.bravadex.android.readsdk.util;

import java.util.List;

public class CollectionUtils {

    public static <E> boolean isEmpty(List<E> list){
        return list == null || list.isEmpty();
    }
}
