/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys): a touch between body1 and
 * body2 (null for the ground or a query shape). The normal points toward body1's side.
 */
package com.simsilica.mphys;

import com.simsilica.mathd.Vec3d;

public class Contact<K, S> {

    public RigidBody<K, S> body1;
    public AbstractBody<K, S> body2;
    public Vec3d contactPoint;
    public Vec3d contactNormal;
    public double friction;

    public Contact( RigidBody<K, S> body1, AbstractBody<K, S> body2, Vec3d contactPoint,
                    Vec3d contactNormal ) {
        this.body1 = body1;
        this.body2 = body2;
        this.contactPoint = contactPoint;
        this.contactNormal = contactNormal;
    }
}
