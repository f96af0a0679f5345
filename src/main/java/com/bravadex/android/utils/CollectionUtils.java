/*
 * A null collection reports size -1, and isEmpty treats that, like zero, as empty.
 */
package com.bravadex.android.utils;

import java.util.Collection;

/**
 * Null-safe helpers for {@link java.util.Collection}. 
 */
public final class CollectionUtils {
    
     public static <T> boolean isEmpty(Collection<T> collection) {
        return size(collection) <= 0;
    }
    
   
    public static <T> int size(Collection<T> collection) {
        return collection == null ? -1 : collection.size();
    }

}
