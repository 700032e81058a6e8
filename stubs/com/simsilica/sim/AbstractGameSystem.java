/*
 * Stand-in for the maker's game systems library (com.simsilica.sim), written from this
 * project's call sites: a system that a GameSystemManager runs through its life cycle.
 */
package com.simsilica.sim;

public abstract class AbstractGameSystem {

    private GameSystemManager manager;

    void attach( GameSystemManager manager ) {
        this.manager = manager;
    }

    protected <T> T getSystem( Class<T> type ) {
        return getSystem(type, false);
    }

    protected <T> T getSystem( Class<T> type, boolean failOnMiss ) {
        T result = manager.get(type);
        if( result == null && failOnMiss ) {
            throw new IllegalStateException(getClass().getName() + " requires " + type.getName());
        }
        return result;
    }

    protected abstract void initialize();

    protected abstract void terminate();

    public void start() {
    }

    public void update( SimTime time ) {
    }

    public void stop() {
    }
}
