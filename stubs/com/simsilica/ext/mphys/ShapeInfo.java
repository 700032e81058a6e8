/*
 * Stand-in for the maker's physics entity library (com.simsilica.ext.mphys), written from this
 * project's call sites: the name of an entity's shape, kept as a string id, and its radius.
 */
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

public class ShapeInfo implements EntityComponent {

    private final int shapeId;
    private final double radius;

    private ShapeInfo( int shapeId, double radius ) {
        this.shapeId = shapeId;
        this.radius = radius;
    }

    public static ShapeInfo create( String name, double radius, EntityData ed ) {
        return new ShapeInfo(ed.getStrings().getStringId(name), radius);
    }

    public int getShapeId() {
        return shapeId;
    }

    public String getShapeName( EntityData ed ) {
        return ed.getStrings().getString(shapeId);
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "ShapeInfo[shapeId=" + shapeId + ", radius=" + radius + "]";
    }
}
