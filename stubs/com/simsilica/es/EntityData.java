/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: the store of entities and their components. MemoryEntityData is the
 * implementation.
 */
package com.simsilica.es;

import java.util.Set;

public interface EntityData {

    public EntityId createEntity();

    /**
     * Removes every component of the entity.
     */
    public void removeEntity( EntityId id );

    /**
     * Replaces the entity's component of the same class.
     */
    public void setComponent( EntityId id, EntityComponent component );

    public void setComponents( EntityId id, EntityComponent... components );

    public <T extends EntityComponent> T getComponent( EntityId id, Class<T> type );

    /**
     * One of the entities that findEntities would give, or null.
     */
    public EntityId findEntity( ComponentFilter filter, Class... types );

    /**
     * The entities that have all the types and whose component of the filter's type passes it;
     * a null filter passes all.
     */
    public Set<EntityId> findEntities( ComponentFilter filter, Class... types );

    public StringIndex getStrings();
}
