/*
 * Stand-in for the maker's entity system library (com.simsilica.es): an in-memory EntityData,
 * safe to use from several threads at once, that tells its listeners of each component set or
 * removed.
 */
package com.simsilica.es;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MemoryEntityData implements ObservableEntityData {

    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Map<Class<?>, EntityComponent>> entities = new ConcurrentSkipListMap<>();
    private final List<EntityComponentListener> listeners = new CopyOnWriteArrayList<>();
    private final StringIndex strings = new StringIndex();

    @Override
    public EntityId createEntity() {
        long id = nextId.getAndIncrement();
        entities.put(id, new ConcurrentHashMap<>());
        return new EntityId(id);
    }

    @Override
    public void removeEntity( EntityId id ) {
        Map<Class<?>, EntityComponent> components = entities.remove(id.getId());
        if( components != null ) {
            for( EntityComponent c : components.values() ) {
                fire(new EntityChange(id, c.getClass(), null));
            }
        }
    }

    @Override
    public void setComponent( EntityId id, EntityComponent component ) {
        entities.computeIfAbsent(id.getId(), k -> new ConcurrentHashMap<>())
                .put(component.getClass(), component);
        fire(new EntityChange(id, component.getClass(), component));
    }

    @Override
    public void setComponents( EntityId id, EntityComponent... components ) {
        for( EntityComponent c : components ) {
            setComponent(id, c);
        }
    }

    @Override
    public <T extends EntityComponent> T getComponent( EntityId id, Class<T> type ) {
        Map<Class<?>, EntityComponent> components = entities.get(id.getId());
        return components == null ? null : type.cast(components.get(type));
    }

    @Override
    public EntityId findEntity( ComponentFilter filter, Class... types ) {
        return findEntities(filter, types).stream().findFirst().orElse(null);
    }

    @Override
    public Set<EntityId> findEntities( ComponentFilter filter, Class... types ) {
        Set<EntityId> result = new LinkedHashSet<>();
        entities.forEach((id, components) -> {
            if( Arrays.stream(types).allMatch(components::containsKey)
                && (filter == null || filter.evaluate(components.get(filter.getComponentType()))) ) {
                result.add(new EntityId(id));
            }
        });
        return result;
    }

    @Override
    public StringIndex getStrings() {
        return strings;
    }

    @Override
    public void addEntityComponentListener( EntityComponentListener l ) {
        listeners.add(l);
    }

    @Override
    public void removeEntityComponentListener( EntityComponentListener l ) {
        listeners.remove(l);
    }

    private void fire( EntityChange change ) {
        for( EntityComponentListener l : listeners ) {
            l.componentChange(change);
        }
    }
}
