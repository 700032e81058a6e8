/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: an entity as an EntityContainer sees it, with the components of the
 * container's types. set() writes through to the EntityData.
 */
package com.simsilica.es;

import java.util.Arrays;

public class Entity {

    private final EntityData ed;
    private final EntityId id;
    private EntityComponent[] components;

    Entity( EntityData ed, EntityId id, EntityComponent[] components ) {
        this.ed = ed;
        this.id = id;
        this.components = components;
    }

    public EntityId getId() {
        return id;
    }

    public <T extends EntityComponent> T get( Class<T> type ) {
        for( EntityComponent c : components ) {
            if( type.isInstance(c) ) {
                return type.cast(c);
            }
        }
        return null;
    }

    public void set( EntityComponent component ) {
        ed.setComponent(id, component);
        for( int i = 0; i < components.length; i++ ) {
            if( components[i].getClass() == component.getClass() ) {
                components[i] = component;
            }
        }
    }

    EntityComponent[] getComponents() {
        return components;
    }

    void setComponents( EntityComponent[] components ) {
        this.components = components;
    }

    @Override
    public String toString() {
        return "Entity[" + id + ", " + Arrays.asList(components) + "]";
    }
}
