/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: keeps an object for each entity that has all of the container's
 * component types and passes its filter. Each update() hands on what changed since the last.
 */
package com.simsilica.es;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EntityContainer<T> {

    private final EntityData ed;
    private final Class<? extends EntityComponent>[] types;
    private final Class<?> elementType;
    private volatile ComponentFilter filter;
    private Map<EntityId, Entity> entities;
    private Map<EntityId, T> objects;

    protected EntityContainer( EntityData ed, Class<? extends EntityComponent>... types ) {
        this.ed = ed;
        this.types = types;
        // The element type that the subclass gives EntityContainer, for getArray()
        Type type = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.elementType = (Class<?>)(type instanceof ParameterizedType
                                      ? ((ParameterizedType)type).getRawType() : type);
    }

    /**
     * Takes effect at the next update().
     */
    public void setFilter( ComponentFilter filter ) {
        this.filter = filter;
    }

    /**
     * Begins tracking; the first update() adds what matches then.
     */
    public void start() {
        entities = new LinkedHashMap<>();
        objects = new LinkedHashMap<>();
    }

    /**
     * The update() of this stub gives nothing back, unlike the library's EntityContainer, whose
     * update() returns whether anything changed.
     */
    public void update() {
        Map<EntityId, EntityComponent[]> current = new LinkedHashMap<>();
        for( EntityId id : ed.findEntities(filter, types) ) {
            EntityComponent[] components = Arrays.stream(types)
                                                 .map(type -> ed.getComponent(id, type))
                                                 .toArray(EntityComponent[]::new);
            // A component removed since the search counts as a mismatch
            if( !Arrays.asList(components).contains(null) ) {
                current.put(id, components);
            }
        }
        for( Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if( !current.containsKey(e.getId()) ) {
                it.remove();
                removeObject(objects.remove(e.getId()), e);
            }
        }
        current.forEach((id, components) -> {
            Entity e = entities.get(id);
            if( e == null ) {
                e = new Entity(ed, id, components);
                entities.put(id, e);
                objects.put(id, addObject(e));
            } else if( !Arrays.equals(e.getComponents(), components) ) {
                e.setComponents(components);
                updateObject(objects.get(id), e);
            }
        });
    }

    public T getObject( EntityId id ) {
        return objects.get(id);
    }

    /**
     * An array of the element type that the subclass gives EntityContainer.
     */
    @SuppressWarnings("unchecked")
    public T[] getArray() {
        return objects.values().toArray((T[])Array.newInstance(elementType, 0));
    }

    /**
     * Ends tracking, removing each object.
     */
    public void stop() {
        entities.forEach((id, e) -> removeObject(objects.get(id), e));
        entities.clear();
        objects.clear();
    }

    protected abstract T addObject( Entity e );

    protected abstract void updateObject( T object, Entity e );

    protected abstract void removeObject( T object, Entity e );
}
