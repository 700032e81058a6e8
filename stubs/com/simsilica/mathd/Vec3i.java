/*
 * Stand-in for the maker's maths library (com.simsilica.mathd), written from this project's
 * call sites: a 3D vector of ints.
 */
package com.simsilica.mathd;

public class Vec3i {

    public int x;
    public int y;
    public int z;

    public Vec3i( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Vec3i[" + x + ", " + y + ", " + z + "]";
    }
}
