/*
 * Describes a slice's pixel grid in patient space by storing an origin, three unit direction
 * vectors, a pixel size per direction and an image size. An instance can be filled from a 4x4
 * slice-to-patient matrix, either directly or through the property stored on an ImagePlus.
 * applyXform splits that matrix into an origin, normalised axes and pixel sizes. getPatientToSlice
 * rebuilds a matrix from those parts, and getSliceToPatient inverts it, so both coordinate
 * conversions recompute the matrix on every call. The remaining methods pick or align signed axes
 * by comparing dot products with this instance's directions.
 */
package au.com.beltevio.imagej.projections;

import ij.ImagePlus;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Defines an affine transform, which maps a slice plane to the space it lies
 * in. The slice plane is always defined by the XY planes.
 */
public class Axes {

    public static enum Axis {
        X, Y, Z, NEG_X, NEG_Y, NEG_Z
    };

    private Vector3f _x = new Vector3f();
    private Vector3f _y = new Vector3f();
    private Vector3f _z = new Vector3f();
    private Point3f _origin = new Point3f();
    private float _pixelWidth;
    private float _pixelHeight;
    private float _pixelDepth;
    /**
     * A width and height of -1, set by clear, mean no size has been given yet.
     */
    private int _width;
    private int _height;

    /**
     * Constructs an XY aligned axes structure.
     */
    public Axes() {
        clear();
    }

    /**
     * Copies component values into this instance's own vectors, so later changes to either object
     * leave the other alone.
     */
    public Axes(Axes axes) {
        _x.set(axes._x);
        _y.set(axes._y);
        _z.set(axes._z);
        _origin.set(axes._origin);
        _pixelWidth = axes._pixelWidth;
        _pixelHeight = axes._pixelHeight;
        _pixelDepth = axes._pixelDepth;
        _width = axes._width;
        _height = axes._height;
    }

    /**
     * The ImagePlus must carry the image-to-patient property; without it setSliceToPatient
     * receives null and applyXform throws NullPointerException.
     */
    public Axes(ImagePlus plus) {
        set(plus);
    }

    public final void clear() {
        _x.set(1, 0, 0);
        _y.set(0, 1, 0);
        _z.set(0, 0, 1);
        _origin.set(0, 0, 0);
        _pixelWidth = 1.0f;
        _pixelHeight = 1.0f;
        _pixelDepth = 1.0f;
        _width = -1;
        _height = -1;
    }

    public final void set(ImagePlus plus) {
        setSliceToPatient(Geometry.getImage2PatientXform(plus));
        setSize(plus.getWidth(),plus.getHeight());
    }

    /**
     * Sets the x- and y-axes. The z-axis is computed by cross-product.
     */
    public void setAxesXY(Vector3f x, Vector3f y) {
        _x.set(x);
        _y.set(y);
        // z is the cross product of the raw inputs, taken before normalising; y is not made
        // perpendicular to x, and the origin and pixel units are left unchanged.
        _z.cross(x, y);
        normalize();
    }

    public void setAxesXY(Axis x, Axis y) {
        setAxesXY(getVector(x), getVector(y));
    }

    /**
     * Set axes by transforming the standard axes, and setting the pixel units. 
     */
    public void setSliceToPatient(Matrix4f xform) {
        // Clearing first makes applyXform start from the standard basis with unit pixels. For
        // example, scales (2,2,3) with translation (10,20,30) give origin (10,20,30), axes along
        // x, y and z, and pixel sizes 2, 2 and 3. The width and height are left at -1.
        clear();
        applyXform(xform);
    }

    /**
     * Set axes by transforming the standard axes, and setting the pixel units.
     * 
     * @param xform the patient-to-slice transform
     */
    public void setPatientToSlice(Matrix4f xform) {
        // The copy keeps the caller's matrix from being inverted in place.
        Matrix4f sliceToPatient = new Matrix4f(xform);
        sliceToPatient.invert();
        setSliceToPatient(sliceToPatient);
    }

    public void setPixelUnits(float pixelWidth, float pixelHeight, float pixelDepth) {
        _pixelWidth = pixelWidth;
        _pixelHeight = pixelHeight;
        _pixelDepth = pixelDepth;
    }

    /**
     * Sets the size of the image
     */
    public void setSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public void setOrigin(Point3f origin) {
        _origin.set(origin);
    }

    public Point3f getOrigin() {
        return new Point3f(_origin);
    }

    public Vector3f getX() {
        return new Vector3f(_x);
    }

    public Vector3f getY() {
        return new Vector3f(_y);
    }

    public Vector3f getZ() {
        return new Vector3f(_z);
    }

    public Vector3f getAxis(Axis axis) {
        switch (axis) {
            case X:     return new Vector3f(_x);
            case Y:     return new Vector3f(_y);
            case Z:     return new Vector3f(_z);
            case NEG_X: return new Vector3f(-_x.x, -_x.y, -_x.z);
            case NEG_Y: return new Vector3f(-_y.x, -_y.y, -_y.z);
            case NEG_Z: return new Vector3f(-_z.x, -_z.y, -_z.z);
        }
        throw new IllegalArgumentException();
    }

    public float getPixelWidth() {
        return _pixelWidth;
    }

    public float getPixelHeight() {
        return _pixelHeight;
    }

    public float getPixelDepth() {
        return _pixelDepth;
    }

    /**
     * Gets the image width
     */
    public int getWidth() {
        return _width;
    }

    /**
     * Gets the image height
     */
    public int getHeight() {
        return _height;
    }

    @Override
    public String toString() {
        return "x: " + _x + "\n" +
                "y: " + _y + "\n" +
                "z: " + _z + "\n" +
                "origin: " + _origin + "\n" +
                "pixelWidth: " + _pixelWidth + "\n" +
                "pixelHeight: " + _pixelHeight + "\n" +
                "pixelDepth: " + _pixelDepth + "\n" +
                "width: " + _width + "\n" +
                "height: " + _height;
    }

    /**
     * Transforms slice coordinates to patient coordinates. 
     */
    public final Point3f toPatientCoord(Point3f p) {
        // getSliceToPatient builds the forward matrix and inverts it on each call, so converting
        // many points repeats that work per point.
        Point3f patientCoord = new Point3f(p);
        getSliceToPatient().transform(patientCoord);
        return patientCoord;
    }

    /**
     * Transforms patient coordinates to slice coordinates. 
     */
    public final Point3f toSliceCoord(Point3f p) {
        Point3f sliceCoord = new Point3f(p);
        getPatientToSlice().transform(sliceCoord);
        return sliceCoord;
    }

    /**
     * Gets the slice-to-patient transform.
     */
    public final Matrix4f getSliceToPatient() {
        Matrix4f m = getPatientToSlice();
        m.invert();
        return m;
    }

    /**
     * Gets the patient-to-slice transform.
     */
    public final Matrix4f getPatientToSlice() {
        // The result applies three steps in order: subtract the origin, project onto x, y and z,
        // then divide by the pixel sizes. With origin (10,20,30), standard axes and pixels
        // (2,2,3), the patient point (14,20,36) becomes (4,0,6) and then (2,0,2).
        Matrix4f shiftToOrigin = new Matrix4f();
        shiftToOrigin.setIdentity();
        shiftToOrigin.m03 = -_origin.x;
        shiftToOrigin.m13 = -_origin.y;
        shiftToOrigin.m23 = -_origin.z;
        
        Matrix4f projectToAxes = new Matrix4f();
        // Placing the axes as rows undoes the slice-to-patient rotation when x, y and z are
        // mutually perpendicular unit vectors.
        projectToAxes.setRow(0, _x.x, _x.y, _x.z, 0.0f);
        projectToAxes.setRow(1, _y.x, _y.y, _y.z, 0.0f);
        projectToAxes.setRow(2, _z.x, _z.y, _z.z, 0.0f);
        projectToAxes.setRow(3, 0.0f, 0.0f, 0.0f, 1.0f);

        Matrix4f scaleToPixels = new Matrix4f();
        scaleToPixels.setIdentity();
        scaleToPixels.m00 = 1.0f / _pixelWidth;
        scaleToPixels.m11 = 1.0f / _pixelHeight;
        scaleToPixels.m22 = 1.0f / _pixelDepth;

        Matrix4f ret = new Matrix4f();
        ret.mul(projectToAxes, shiftToOrigin);
        // vecmath's mul(a, b) stores a·b in ret, so ret becomes scale·project·shift and the shift
        // is applied to a point first.
        ret.mul(scaleToPixels, ret);
        return ret;
    }

    public final void applyXform(Matrix4f xform) {
        // transform(Point3f) includes the translation column, while transform(Vector3f) does not,
        // so only the origin moves with the translation.
        xform.transform(_origin);
        xform.transform(_x);
        xform.transform(_y);
        xform.transform(_z);
        // The lengths multiply the current pixel sizes and must be read before normalize discards
        // them; calling this repeatedly accumulates scale.
        _pixelWidth *= _x.length();
        _pixelHeight *= _y.length();
        _pixelDepth *= _z.length();
        normalize();
    }

    private void normalize() {
        _x.normalize();
        _y.normalize();
        _z.normalize();
    }

    /**
     * Tests which axis is nearest this one.
     */
    public Axis getNearestAxis(Vector3f axis_T) {
        // The input is copied and normalised, so the caller's vector is unchanged and its length
        // does not matter.
        Vector3f axis = new Vector3f(axis_T);
        axis.normalize();
        float dotX = axis.dot(_x);
        float dotY = axis.dot(_y);
        float dotZ = axis.dot(_z);
        float m = Math.max(Math.max(Math.abs(dotX), Math.abs(dotY)), Math.abs(dotZ));
        // Ties go to X, then Y, then Z, and a zero dot product counts as positive. With standard
        // axes, (0.2,-0.9,0.1) gives the largest magnitude 0.9 on y with a negative sign, so the
        // result is NEG_Y.
        if (m == Math.abs(dotX) && dotX >= 0) {
            return Axis.X;
        } else if (m == Math.abs(dotX) && dotX < 0) {
            return Axis.NEG_X;
        } else if (m == Math.abs(dotY) && dotY >= 0) {
            return Axis.Y;
        } else if (m == Math.abs(dotY) && dotY < 0) {
            return Axis.NEG_Y;
        } else if (m == Math.abs(dotZ) && dotZ >= 0) {
            return Axis.Z;
        } else if (m == Math.abs(dotZ) && dotZ < 0) {
            return Axis.NEG_Z;
        } else {
            // A zero-length input normalises to NaN, every comparison with m then fails, and
            // execution ends here.
            throw new RuntimeException("This should never happen");
        }
    }

    /**
     * Aligns the x&y axes to the transform. Origin and pixel data not changed.
     * @return The axes that map from this to reference.
     */
    public Axis[] alignToReference(Axes reference) {
        Axis[] ret = new Axis[2];
        // Both axes are taken from the reference's own directions with sign, and then z is
        // recomputed from them by setAxesXY.
        Axis x = reference.getNearestAxis(_x);
        Axis y = reference.getNearestAxis(_y);
        setAxesXY(reference.getAxis(x), reference.getAxis(y));
        ret[0] = x;
        ret[1] = y;
        return ret;
    }

    /**
     * These are the fixed world unit vectors, unlike getAxis, which returns this instance's
     * directions.
     */
    public static Vector3f getVector(Axis axis) {
        switch (axis) {
            case X:
                return new Vector3f(1, 0, 0);
            case Y:
                return new Vector3f(0, 1, 0);
            case Z:
                return new Vector3f(0, 0, 1);
            case NEG_X:
                return new Vector3f(-1, 0, 0);
            case NEG_Y:
                return new Vector3f(0, -1, 0);
            case NEG_Z:
                return new Vector3f(0, 0, -1);
        }
        throw new IllegalArgumentException();
    }
}
