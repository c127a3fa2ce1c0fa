package au.com.beltevio.imagej.projections;

import javax.vecmath.Vector3f;

/**
 * Defines an orthogonal projection axis. Can be thought of as a vector 
 * containing one element which is 1 or -1, while all others are 0.
 * For example, x=0, y=0, z=-1.
 */
public class OrthoProjectionAxis {

    private Vector3f _v = new Vector3f();

    public OrthoProjectionAxis(int x, int y, int z) {
        if (!check(x, y, z)) {
            throw new IllegalArgumentException("input must contain exactly one '1'");
        }
        _v.set(x, y, z);
    }

    /**
     * Returns the stored vector itself, so changes made by callers alter this axis.
     */
    public Vector3f getVector() {
        return _v;
    }

    private boolean check(int x, int y, int z) {
        // With integers, the sum of absolute values is 1 only when exactly one entry is 1 or -1.
        // (0,0,-1) passes, while (1,1,0) and (0,0,0) fail.
        if (Math.abs(x) + Math.abs(y) + Math.abs(z) != 1) {
            return false;
        }
        return true;
    }
}
