/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: one component set on an entity, or removed (a null component).
 */
package com.simsilica.es;

public class EntityChange {

    private final EntityId entityId;
    private final Class<? extends EntityComponent> type;
    private final EntityComponent component;

    public EntityChange( EntityId entityId, Class<? extends EntityComponent> type,
                         EntityComponent component ) {
        this.entityId = entityId;
        this.type = type;
        this.component = component;
    }

    public EntityId getEntityId() {
        return entityId;
    }

    public Class<? extends EntityComponent> getComponentType() {
        return type;
    }

    public EntityComponent getComponent() {
        return component;
    }

    @Override
    public String toString() {
        return "EntityChange[" + entityId + ", " + type.getSimpleName() + ", " + component + "]";
    }
}
