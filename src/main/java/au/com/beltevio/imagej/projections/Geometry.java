/*
 * Static geometry helpers built around an image-to-patient affine matrix. They copy that matrix to
 * and from the three srow rows of a NIfTI header. They also store and read it as an ImagePlus
 * property, copying it in both directions. The file also provides linear and trilinear
 * interpolation and an in-place 2D point rotation. It flips a stack 180 degrees and updates the
 * stored matrix so that each pixel still maps to the same patient position.
 */
package au.com.beltevio.imagej.projections;

import au.com.beltevio.nifti.NiftiHeader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3f;

/**
 * Utility functions, etc. for geometry-related things.
 */
public class Geometry {

    /**
     * Key under which a Matrix4f image-to-patient transform is kept as an ImagePlus property.
     */
    public static String IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP = "xform_pix_to_patient";

    /**
     * Only the top three rows are written; the bottom row is assumed to be 0,0,0,1.
     */
    public static void setNiftiTransform(NiftiHeader h, Matrix4f xform) {
        h.srow_x[0] = xform.m00;
        h.srow_x[1] = xform.m01;
        h.srow_x[2] = xform.m02;
        h.srow_x[3] = xform.m03;

        h.srow_y[0] = xform.m10;
        h.srow_y[1] = xform.m11;
        h.srow_y[2] = xform.m12;
        h.srow_y[3] = xform.m13;

        h.srow_z[0] = xform.m20;
        h.srow_z[1] = xform.m21;
        h.srow_z[2] = xform.m22;
        h.srow_z[3] = xform.m23;
    }

    public static Matrix4f getNiftiTransform(NiftiHeader nh) {
        Matrix4f xform = new Matrix4f();

        // setRow reads four floats from each array, so each srow must hold at least four values.
        xform.setRow(0, nh.srow_x);
        xform.setRow(1, nh.srow_y);
        xform.setRow(2, nh.srow_z);
        xform.setRow(3, 0, 0, 0, 1);

        return xform;
    }

    public static Matrix4f getImage2PatientXform(ImagePlus src) {
        // Returns a copy, so changing the result leaves the stored property untouched, or null if
        // the property is unset.
        Matrix4f xform = (Matrix4f) src.getProperty(Geometry.IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP);
        return xform == null ? null : new Matrix4f(xform);
    }

    public static void setImage2PatientXform(ImagePlus src, Matrix4f xform) {
        src.setProperty(Geometry.IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP, new Matrix4f(xform));
    }

    public static float linearInterpolation(float x, float x1, float x2, float q00, float q01) {
        // Weights are distances to the opposite end: x=1.25 between 1 and 2 with values 10 and 20
        // gives 0.75·10 + 0.25·20 = 12.5. If x1 equals x2, the division gives NaN or infinity.
        return ((x2 - x) / (x2 - x1)) * q00 + ((x - x1) / (x2 - x1)) * q01;

    }

    public static float trinearInterpolation(
            float x, float y, float z,
            float q000, float q001, float q010, float q011, float q100,
            float q101, float q110, float q111,
            float x1, float x2, float y1, float y2, float z1, float z2) {

        // The corner values are first interpolated along x in four pairs. Those results are
        // combined in pairs with the y fraction, and the last two with the z fraction.
        float x00 = linearInterpolation(x, x1, x2, q000, q100);
        float x10 = linearInterpolation(x, x1, x2, q010, q110);
        float x01 = linearInterpolation(x, x1, x2, q001, q101);
        float x11 = linearInterpolation(x, x1, x2, q011, q111);
        float r0 = linearInterpolation(y, y1, y2, x00, x01);
        float r1 = linearInterpolation(y, y1, y2, x10, x11);
        return linearInterpolation(z, z1, z2, r0, r1);
    }

    public static void rotate(Point2d p2d, double angle) {
        // Temporaries keep x from being overwritten before y uses it; rotating (1,0) by π/2
        // radians gives about (0,1).
        double x = p2d.x * Math.cos(angle) - (p2d.y * Math.sin(angle));
        double y = p2d.x * Math.sin(angle) + (p2d.y * Math.cos(angle));
        p2d.x = x;
        p2d.y = y;
    }

    /**
     * Performs a 180 degree rotation left-right.
     */
    public static void rotate180LeftRight(ImagePlus src) {
        rotate180(src, true);
    }

    /**
     * Performs a 180 degree rotation up-down.
     */
    public static void rotate180UpDown(ImagePlus src) {
        rotate180(src, false);
    }
    
    private static void rotate180(ImagePlus src, boolean leftRight) {
        // Rotate the slices
        ImageStack stack = new ImageStack(src.getWidth(), src.getHeight());
        // Adding the flipped slices from last to first also reverses depth, which together with
        // the flip gives a 180 degree rotation rather than a mirror.
        for (int i = src.getNSlices(); i >= 1; i--) {
            ImageProcessor ip = src.getStack().getProcessor(i);
            if (leftRight) {
                ip.flipHorizontal();
            } else {
                ip.flipVertical();
            }
            stack.addSlice(null, ip);
        }
        src.setStack(stack);
        
        // Rotate the image to patient transform
        Matrix4f i2p = getImage2PatientXform(src);
        if (i2p != null) {
            Vector3f imageCentre = new Vector3f();
            // Pixel indices run from 0 to n-1, so the centre is (n-1)/2, for example 2 for a width
            // of 5.
            imageCentre.x = (src.getWidth() - 1) / 2.0f;
            imageCentre.y = (src.getHeight() - 1) / 2.0f;
            imageCentre.z = (src.getNSlices() - 1) / 2.0f;
            Matrix4f T = new Matrix4f();
            T.set(imageCentre);
            
            Matrix4f R = new Matrix4f();
            R.setIdentity();
            if (leftRight) {
                R.m00 = -1.0f;
                R.m22 = -1.0f;
            } else {
                R.m11 = -1.0f;
                R.m22 = -1.0f;
            }            
            
            // Post-multiplying by T·R·T⁻¹ maps each new pixel to the old one mirrored through the
            // centre: with a width of 5, new x 0 reads old x 4. R negates z together with x or y
            // to match the slice reversal.
            i2p.mul(T);
            i2p.mul(R);
            T.invert();
            i2p.mul(T);
            
            Geometry.setImage2PatientXform(src, i2p);
        }
    }
}
