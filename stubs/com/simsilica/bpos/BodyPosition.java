/*
 * Stand-in for the maker's body position library (com.simsilica.bpos), written from this
 * project's call sites: a component holding a body's last location and orientation, which the
 * physics stand-in keeps current in place each frame. The location is null before the first.
 */
package com.simsilica.bpos;

import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

public class BodyPosition implements EntityComponent {

    private volatile Vec3d lastLocation;
    private volatile Quatd lastOrientation = new Quatd();

    public Vec3d getLastLocation() {
        return lastLocation;
    }

    public Quatd getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Keeps copies, so a reader on another thread sees whole values.
     */
    public void setPosition( Vec3d location, Quatd orientation ) {
        this.lastOrientation = orientation.clone();
        this.lastLocation = location.clone();
    }

    @Override
    public String toString() {
        return "BodyPosition[" + lastLocation + ", " + lastOrientation + "]";
    }
}
