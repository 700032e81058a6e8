/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: gives each string an int id, so components can hold names as ids.
 */
package com.simsilica.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringIndex {

    private final Map<String, Integer> ids = new HashMap<>();
    private final List<String> strings = new ArrayList<>();

    /**
     * The string's id, given a new one the first time it is asked for.
     */
    public synchronized int getStringId( String s ) {
        return ids.computeIfAbsent(s, k -> {
            strings.add(k);
            return strings.size() - 1;
        });
    }

    public synchronized String getString( int id ) {
        return id >= 0 && id < strings.size() ? strings.get(id) : null;
    }
}
