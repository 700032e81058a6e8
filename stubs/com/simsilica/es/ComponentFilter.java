/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: a test on one type of component. Filters makes them.
 */
package com.simsilica.es;

public interface ComponentFilter<T extends EntityComponent> {

    public Class<T> getComponentType();

    /**
     * False for a null component: an entity without the type doesn't pass.
     */
    public boolean evaluate( EntityComponent c );
}
