/*
 * Stand-in for the maker's physics entity library (com.simsilica.ext.mphys), written from this
 * project's call sites: where a body is made, and the id of the grid cell that holds it.
 */
package com.simsilica.ext.mphys;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.Filters;
import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

public class SpawnPosition implements EntityComponent {

    private final long binId;
    private final Vec3d location;
    private final Quatd orientation;

    public SpawnPosition( Grid grid, Vec3d location, Quatd orientation ) {
        this.binId = grid.worldToId(location);
        this.location = location.clone();
        this.orientation = orientation.clone();
    }

    public static ComponentFilter<SpawnPosition> binFilter( long binId ) {
        return Filters.fieldEquals(SpawnPosition.class, "binId", binId);
    }

    public Vec3d getLocation() {
        return location;
    }

    public Quatd getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "SpawnPosition[binId=" + binId + ", " + location + ", " + orientation + "]";
    }
}
