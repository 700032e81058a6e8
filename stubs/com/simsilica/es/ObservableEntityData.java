/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: EntityData that tells listeners of each component set or removed.
 */
package com.simsilica.es;

public interface ObservableEntityData extends EntityData {

    public void addEntityComponentListener( EntityComponentListener l );

    public void removeEntityComponentListener( EntityComponentListener l );
}
