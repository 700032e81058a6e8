/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys), written from this project's
 * call sites: a moving body that PhysicsSpace steps each frame and hands on to its driver.
 */
package com.simsilica.mphys;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

public class RigidBody<K, S> extends AbstractBody<K, S> {

    public Vec3d position;
    public Quatd orientation;
    public S shape;

    private final Vec3d linearVelocity = new Vec3d();
    private final Vec3d rotationalVelocity = new Vec3d();
    double linearDamping;
    /**
     * Falls while the body rests; at zero or below it sleeps and PhysicsSpace skips it.
     */
    double temperature = 1;
    AbstractControlDriver<K, S> driver;

    public RigidBody( K id, S shape, Vec3d position, Quatd orientation ) {
        super(id);
        this.shape = shape;
        this.position = position;
        this.orientation = orientation;
    }

    public Vec3d getLinearVelocity() {
        return linearVelocity;
    }

    public void setLinearVelocity( Vec3d v ) {
        linearVelocity.set(v);
    }

    public Vec3d getRotationalVelocity() {
        return rotationalVelocity;
    }

    public void setRotationalVelocity( Vec3d v ) {
        rotationalVelocity.set(v);
    }

    /**
     * The part of the linear velocity lost over one second.
     */
    public void setLinearDamping( double linearDamping ) {
        this.linearDamping = linearDamping;
    }

    public void wakeUp() {
        wakeUp(false);
    }

    public void wakeUp( boolean force ) {
        temperature = 1;
    }

    public double getTemperature() {
        return temperature;
    }

    public Vec3d localToWorld( Vec3d local, Vec3d store ) {
        return orientation.mult(local, store).addLocal(position);
    }

    /**
     * Initializes the driver with this body; PhysicsSpace then hands it contacts and updates.
     */
    public void setControlDriver( AbstractControlDriver<K, S> driver ) {
        this.driver = driver;
        driver.initialize(this);
    }

    @Override
    public String toString() {
        return "RigidBody[" + id + ", " + position + "]";
    }
}
