/*
 * Plain stand-in for the engine's block physics shapes (com.simsilica.mblock.phys), written
 * from this project's call sites: every shape is a sphere, set off from its body by its part's
 * local position.
 */
package com.simsilica.mblock.phys;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mphys.RigidBody;

public class MBlockShape {

    private final double radius;
    private final Part part = new Part();

    public MBlockShape( double radius ) {
        this.radius = radius;
    }

    /**
     * A shape for queries, which no body owns.
     */
    public static MBlockShape createGhost( double radius ) {
        return new MBlockShape(radius);
    }

    public double getRadius() {
        return radius;
    }

    public Part getPart() {
        return part;
    }

    /**
     * The sphere's centre in the world, for a body with this shape.
     */
    public Vec3d getWorldShapeOrigin( RigidBody<?, ?> body ) {
        return body.localToWorld(part.getLocalPosition(), new Vec3d());
    }

    public static class Part {
        private Vec3d localPosition = new Vec3d();

        public void setLocalPosition( Vec3d localPosition ) {
            this.localPosition = localPosition.clone();
        }

        public Vec3d getLocalPosition() {
            return localPosition;
        }
    }
}
