/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys), written from this project's
 * call sites: controls one body, hearing of its contacts and updated after them each frame.
 */
package com.simsilica.mphys;

public abstract class AbstractControlDriver<K, S> {

    private RigidBody<K, S> body;

    public void initialize( RigidBody<K, S> body ) {
        this.body = body;
    }

    public RigidBody<K, S> getBody() {
        return body;
    }

    public abstract void update( long frameTime, double step );

    public abstract void newContact( Contact<K, S> contact );
}
