/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys): any body a contact can
 * name, identified by the key it was made for.
 */
package com.simsilica.mphys;

public abstract class AbstractBody<K, S> {

    public final K id;

    protected AbstractBody( K id ) {
        this.id = id;
    }
}
