/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys), written from this project's
 * call sites: spheres over a flat ground at height 0. Each frame it applies gravity, velocity
 * and damping, holds the spheres up on the ground, pushes overlapping ones apart, tells the
 * drivers of those contacts, and then updates the drivers.
 */
package com.simsilica.mphys;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhysicsSpace<K, S extends MBlockShape> {

    private static final double GRAVITY = 9.8;
    /**
     * A sphere this close above the ground still stands on it.
     */
    private static final double GROUND_MARGIN = 0.01;
    /**
     * A body slower than this, in units or radians a second, cools toward sleep.
     */
    private static final double REST_SPEED = 0.01;

    private final Map<K, RigidBody<K, S>> bodies = new LinkedHashMap<>();
    private final BinIndex binIndex = new BinIndex();
    private final double[] angles = new double[3];

    public BinIndex getBinIndex() {
        return binIndex;
    }

    public void addBody( RigidBody<K, S> body ) {
        bodies.put(body.id, body);
    }

    public void removeBody( RigidBody<K, S> body ) {
        bodies.remove(body.id);
    }

    /**
     * Reports a contact for each body whose sphere overlaps the shape set at position, turned
     * by orientation: body1 the body, the point on it toward the shape's centre, the normal
     * from it toward that centre.
     */
    public void queryContacts( Vec3d position, Quatd orientation, S shape, QueryFilter filter,
                               ContactListener<K, S> listener ) {
        Vec3d centre = orientation.mult(shape.getPart().getLocalPosition()).addLocal(position);
        for( RigidBody<K, S> body : bodies.values() ) {
            Vec3d origin = body.shape.getWorldShapeOrigin(body);
            Vec3d normal = centre.subtract(origin);
            double distance = normal.length();
            if( distance < body.shape.getRadius() + shape.getRadius() ) {
                normal = distance > 0 ? normal.divideLocal(distance) : Vec3d.UNIT_Y.clone();
                Vec3d point = normal.mult(body.shape.getRadius()).addLocal(origin);
                listener.newContact(new Contact<>(body, null, point, normal));
            }
        }
    }

    public void update( long frameTime, double step ) {
        List<RigidBody<K, S>> all = new ArrayList<>(bodies.values());
        for( RigidBody<K, S> body : all ) {
            if( body.temperature > 0 ) {
                move(body, step);
                ground(body);
            }
        }
        for( int i = 0; i < all.size(); i++ ) {
            for( int j = i + 1; j < all.size(); j++ ) {
                separate(all.get(i), all.get(j));
            }
        }
        for( RigidBody<K, S> body : all ) {
            if( body.temperature > 0 && body.driver != null ) {
                body.driver.update(frameTime, step);
            }
            boolean resting = body.getLinearVelocity().length() < REST_SPEED
                              && body.getRotationalVelocity().length() < REST_SPEED;
            body.temperature = resting ? body.temperature - step : 1;
        }
    }

    private void move( RigidBody<K, S> body, double step ) {
        Vec3d v = body.getLinearVelocity();
        v.y -= GRAVITY * step;
        v.multLocal(Math.pow(1 - body.linearDamping, step));
        body.position.addLocal(v.mult(step));

        Vec3d spin = body.getRotationalVelocity();
        body.orientation.toAngles(angles);
        angles[0] += spin.x * step;
        angles[1] += spin.y * step;
        angles[2] += spin.z * step;
        body.orientation.fromAngles(angles);
    }

    private void ground( RigidBody<K, S> body ) {
        Vec3d origin = body.shape.getWorldShapeOrigin(body);
        double depth = body.shape.getRadius() - origin.y;
        if( depth < -GROUND_MARGIN ) {
            return;
        }
        if( depth > 0 ) {
            body.position.y += depth;
        }
        Vec3d v = body.getLinearVelocity();
        v.y = Math.max(0, v.y);
        tell(body, null, new Vec3d(origin.x, 0, origin.z), Vec3d.UNIT_Y.clone());
    }

    private void separate( RigidBody<K, S> a, RigidBody<K, S> b ) {
        if( a.temperature <= 0 && b.temperature <= 0 ) {
            return;
        }
        Vec3d originA = a.shape.getWorldShapeOrigin(a);
        Vec3d originB = b.shape.getWorldShapeOrigin(b);
        double radiusA = a.shape.getRadius();
        double radiusB = b.shape.getRadius();
        Vec3d normal = originA.subtract(originB);
        double distance = normal.length();
        double overlap = radiusA + radiusB - distance;
        if( overlap <= 0 ) {
            return;
        }
        normal = distance > 0 ? normal.divideLocal(distance) : Vec3d.UNIT_X.clone();
        a.position.addLocal(normal.mult(overlap / 2));
        b.position.subtractLocal(normal.mult(overlap / 2));
        a.wakeUp();
        b.wakeUp();
        tell(a, b, normal.mult(radiusB).addLocal(originB), normal);
        tell(b, a, normal.mult(-radiusA).addLocal(originA), normal.mult(-1));
    }

    private void tell( RigidBody<K, S> body, RigidBody<K, S> other, Vec3d point, Vec3d normal ) {
        if( body.driver != null ) {
            body.driver.newContact(new Contact<>(body, other, point, normal));
        }
    }

    public class BinIndex {
        /**
         * The body made for the key, or null where there is none.
         */
        public RigidBody<K, S> getRigidBody( K id ) {
            return bodies.get(id);
        }
    }
}
