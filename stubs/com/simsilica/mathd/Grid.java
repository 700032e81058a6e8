/*
 * Stand-in for the maker's maths library (com.simsilica.mathd), written from this project's
 * call sites: a grid of cells with a spacing per axis. A spacing of 0 flattens that axis, so
 * Grid(32, 0, 32) has one cell for each 32 x 32 column at any height.
 */
package com.simsilica.mathd;

public class Grid {

    private static final long MASK = (1L << 21) - 1;

    private final int[] spacing;

    public Grid( int x, int y, int z ) {
        this.spacing = new int[] { x, y, z };
    }

    /**
     * The id of the cell holding the location: its three cell indexes, 21 bits each.
     */
    public long worldToId( Vec3d world ) {
        return (cell(world.x, 0) & MASK)
               | (cell(world.y, 1) & MASK) << 21
               | (cell(world.z, 2) & MASK) << 42;
    }

    private long cell( double value, int axis ) {
        return spacing[axis] == 0 ? 0 : (long)Math.floor(value / spacing[axis]);
    }
}
