/*
 * Stand-in for the maker's maths library (com.simsilica.mathd), written from this project's
 * call sites: a 3D vector of doubles.
 */
package com.simsilica.mathd;

public class Vec3d {

    public static final Vec3d UNIT_X = new Vec3d(1, 0, 0);
    public static final Vec3d UNIT_Y = new Vec3d(0, 1, 0);
    public static final Vec3d UNIT_Z = new Vec3d(0, 0, 1);

    public double x;
    public double y;
    public double z;

    public Vec3d() {
    }

    public Vec3d( double x, double y, double z ) {
        set(x, y, z);
    }

    public Vec3d set( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3d set( Vec3d v ) {
        return set(v.x, v.y, v.z);
    }

    public Vec3d addLocal( double x, double y, double z ) {
        return set(this.x + x, this.y + y, this.z + z);
    }

    public Vec3d addLocal( Vec3d v ) {
        return addLocal(v.x, v.y, v.z);
    }

    public Vec3d subtract( Vec3d v ) {
        return clone().subtractLocal(v);
    }

    public Vec3d subtractLocal( Vec3d v ) {
        return addLocal(-v.x, -v.y, -v.z);
    }

    public Vec3d mult( double s ) {
        return clone().multLocal(s);
    }

    public Vec3d multLocal( double s ) {
        return set(x * s, y * s, z * s);
    }

    public Vec3d divideLocal( double s ) {
        return set(x / s, y / s, z / s);
    }

    public double dot( Vec3d v ) {
        return x * v.x + y * v.y + z * v.z;
    }

    public double lengthSq() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSq());
    }

    public double distanceSq( Vec3d v ) {
        return subtract(v).lengthSq();
    }

    public Vec3d normalize() {
        return clone().normalizeLocal();
    }

    public Vec3d normalizeLocal() {
        return divideLocal(length());
    }

    public Vec3i floor() {
        return new Vec3i((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
    }

    @Override
    public Vec3d clone() {
        return new Vec3d(x, y, z);
    }

    @Override
    public String toString() {
        return "Vec3d[" + x + ", " + y + ", " + z + "]";
    }
}
