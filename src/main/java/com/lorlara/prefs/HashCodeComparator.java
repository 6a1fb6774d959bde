/*
 * Integer.compare gives the order without the overflow that subtracting two hash codes could
 * cause; a null argument throws NullPointerException.
 */
package com.lorlara.prefs;

import java.util.Comparator;

/**
 * Orders objects by hash code, so objects with equal hash codes count as the same.
 */
public class HashCodeComparator implements Comparator<Object> {
    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(first.hashCode(), second.hashCode());
    }
}
