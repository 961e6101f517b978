// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public double distance(Vector o) { return clone().subtract(o).length(); }

    /** The angle between the two vectors in radians. */
    public float angle(Vector o) {
        double cos = (x * o.x + y * o.y + z * o.z) / (length() * o.length());
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
