/*
 * Stand-in for the maker's entity system library (com.simsilica.es): is told of each
 * component set or removed, on the thread that did it.
 */
package com.simsilica.es;

public interface EntityComponentListener {

    public void componentChange( EntityChange change );
}
