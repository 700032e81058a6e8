/*
 * Stand-in for the maker's game systems library (com.simsilica.sim), written from this
 * project's call sites: holds objects by class and runs the life cycle of its systems in the
 * order they were added. Each update() is one frame of 1/60 s of game time.
 */
package com.simsilica.sim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameSystemManager {

    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    private final Map<Class<?>, Object> registry = new ConcurrentHashMap<>();
    private final List<AbstractGameSystem> systems = new ArrayList<>();
    private long frame;

    public <T> T register( Class<T> type, T object ) {
        registry.put(type, object);
        return object;
    }

    /**
     * Adds the system, registered under its own class.
     */
    public <T extends AbstractGameSystem> T addSystem( T system ) {
        system.attach(this);
        systems.add(system);
        return register((Class<T>)system.getClass(), system);
    }

    public <T> T get( Class<T> type ) {
        return type.cast(registry.get(type));
    }

    public void initialize() {
        systems.forEach(AbstractGameSystem::initialize);
    }

    public void start() {
        systems.forEach(AbstractGameSystem::start);
    }

    public void update() {
        frame++;
        SimTime time = new SimTime(frame * FRAME_NANOS, FRAME_NANOS / 1e9);
        systems.forEach(system -> system.update(time));
    }

    public void stop() {
        systems.forEach(AbstractGameSystem::stop);
    }

    public void terminate() {
        systems.forEach(AbstractGameSystem::terminate);
    }
}
