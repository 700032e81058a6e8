/*
 * Stand-in for the maker's world library (com.simsilica.mworld), written from this project's
 * call sites: the id of a 32 x 32 column of the world, at any height.
 */
package com.simsilica.mworld;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;

import java.util.function.Consumer;

public class ColumnId {

    private static final int SIZE = 32;
    private static final Grid GRID = new Grid(SIZE, 0, SIZE);

    private final int x;
    private final int z;

    private ColumnId( int x, int z ) {
        this.x = x;
        this.z = z;
    }

    public static ColumnId fromWorld( double x, double y, double z ) {
        return new ColumnId((int)Math.floor(x / SIZE), (int)Math.floor(z / SIZE));
    }

    /**
     * The id of the column's cell in a Grid(32, 0, 32).
     */
    public long getId() {
        return GRID.worldToId(new Vec3d(x * SIZE, 0, z * SIZE));
    }

    /**
     * Visits every column within radius columns in x and in z, this one included.
     */
    public void visitNeighbors( int radius, Consumer<ColumnId> visitor ) {
        for( int i = -radius; i <= radius; i++ ) {
            for( int j = -radius; j <= radius; j++ ) {
                visitor.accept(new ColumnId(x + i, z + j));
            }
        }
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof ColumnId && ((ColumnId)o).x == x && ((ColumnId)o).z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "ColumnId[" + x + ", " + z + "]";
    }
}
