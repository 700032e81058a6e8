/*
 * Stand-in for the maker's maths library (com.simsilica.mathd), written from this project's
 * call sites: a rotation quaternion. Angles are x, y (yaw) and z, applied as yaw of
 * (pitch of (roll)), so a positive yaw turns UNIT_Z toward UNIT_X.
 */
package com.simsilica.mathd;

public class Quatd {

    private double x;
    private double y;
    private double z;
    private double w = 1;

    public Vec3d mult( Vec3d v ) {
        return mult(v, new Vec3d());
    }

    /**
     * Rotates v into store, which may be v itself: v + w t + q x t, where t = 2 (q x v).
     */
    public Vec3d mult( Vec3d v, Vec3d store ) {
        double tx = 2 * (y * v.z - z * v.y);
        double ty = 2 * (z * v.x - x * v.z);
        double tz = 2 * (x * v.y - y * v.x);
        return store.set(v.x + w * tx + (y * tz - z * ty),
                         v.y + w * ty + (z * tx - x * tz),
                         v.z + w * tz + (x * ty - y * tx));
    }

    public double[] toAngles( double[] angles ) {
        double sinX = -2 * (y * z - w * x);
        angles[0] = Math.asin(Math.max(-1, Math.min(1, sinX)));
        angles[1] = Math.atan2(2 * (x * z + w * y), 1 - 2 * (x * x + y * y));
        angles[2] = Math.atan2(2 * (x * y + w * z), 1 - 2 * (x * x + z * z));
        return angles;
    }

    public Quatd fromAngles( double[] angles ) {
        double cx = Math.cos(angles[0] / 2), sx = Math.sin(angles[0] / 2);
        double cy = Math.cos(angles[1] / 2), sy = Math.sin(angles[1] / 2);
        double cz = Math.cos(angles[2] / 2), sz = Math.sin(angles[2] / 2);
        x = cy * sx * cz + sy * cx * sz;
        y = sy * cx * cz - cy * sx * sz;
        z = cy * cx * sz - sy * sx * cz;
        w = cy * cx * cz + sy * sx * sz;
        return this;
    }

    @Override
    public Quatd clone() {
        Quatd result = new Quatd();
        result.x = x;
        result.y = y;
        result.z = z;
        result.w = w;
        return result;
    }

    @Override
    public String toString() {
        return "Quatd[" + x + ", " + y + ", " + z + ", " + w + "]";
    }
}
