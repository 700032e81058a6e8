/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: an entity's id, equal to any other id with the same number.
 */
package com.simsilica.es;

public final class EntityId {

    private final long id;

    public EntityId( long id ) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof EntityId && ((EntityId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "EntityId[" + id + "]";
    }
}
