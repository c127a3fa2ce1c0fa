/*
 * Helpers for 4x4 image-to-patient matrices, which are kept either as an ImagePlus property or in
 * NIFTI srow fields, plus interpolation and rotation math. Get and set of the property both copy
 * the matrix, so callers may change what they receive without altering the image. rotate180
 * reorders and flips the pixel stack, then adjusts the stored matrix so that each voxel keeps its
 * patient position.
 */
package au.com.beltevio.imagej;

import au.com.beltevio.nifti.NiftiHeader;
import au.com.beltevio.nifti.NiftiIO;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3f;

/**
 * General Geometry library
 * 
 * Work with xforms as stored in a 4x4 matrix.
 *   Image2Patient:  Image -> Real world
 *   Patient2Image:  Real world -> Image
 */
public class Geometry {
	
	public static String IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP = "xform_pix_to_patient";

	/**
	 * Set the transform in the NIFTI header of an ImagePlus.
	 */
	public static void setNiftiTransform(ImagePlus plus, Matrix4f xform) {
		// The header must already be stored under NiftiIO.NIFTI_PROP; it is cast and written in
		// place.
		setNiftiTransform((NiftiHeader)plus.getProperty(NiftiIO.NIFTI_PROP), xform);
	}
	
	/**
	 * Copies only the top three rows, because there is no srow field for the fourth row.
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
		xform.setRow(0, nh.srow_x);
		xform.setRow(1, nh.srow_y);
		xform.setRow(2, nh.srow_z);
		xform.setRow(3, 0, 0, 0, 1);
		return xform;
	}
	
	public static Matrix4f getImage2PatientXform(ImagePlus src) {
		Matrix4f xform = (Matrix4f) src.getProperty(Geometry.IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP);
		return xform == null ? null : new Matrix4f(xform);
	}

	public static void setImage2PatientXform(ImagePlus src, Matrix4f xform) {
		src.setProperty(IMAGE_PLUS_XFORM_IMAGE_TO_PATIENT_PROP, new Matrix4f(xform));
	}
	
	
	
	/**
	 * Interpolation utility functions
	 */
	
	public static float linearInterpolation(float x, float x1, float x2, float q00, float q01) {
		// Weights each end by the distance to the other end; for example, x 1.25 between 1 and 2,
		// with values 10 and 20, gives 12.5.
		return ((x2 - x)/(x2 - x1)) * q00 + ((x - x1)/(x2 - x1)) * q01;
	}
	
	public static float trinearInterpolation(
			float x, float y, float z,
			float q000, float q001, float q010, float q011, float q100, float q101, float q110, float q111,
			float x1, float x2, float y1, float y2, float z1, float z2)
	{
		// The first digit of each q picks x1 or x2, the third digit picks y1 or y2, and the second
		// digit picks z1 or z2. Interpolation runs along x first, then y, then z.
		float x00 = linearInterpolation(x, x1, x2, q000, q100);
		float x10 = linearInterpolation(x, x1, x2, q010, q110);
		float x01 = linearInterpolation(x, x1, x2, q001, q101);
		float x11 = linearInterpolation(x, x1, x2, q011, q111);
		float r0 = linearInterpolation(y, y1, y2, x00, x01);
		float r1 = linearInterpolation(y, y1, y2, x10, x11);
		return linearInterpolation(z, z1, z2, r0, r1);
	}

	/**
	 * Geometry utility functions
	 */
	public static void rotate(Point2d p2d, double angle) {
		// Rotates counter-clockwise in place about the origin; for example, angle π/2 turns (1, 0)
		// into (0, 1).
		double x = p2d.x * Math.cos(angle) - p2d.y * Math.sin(angle);
		double y = p2d.x * Math.sin(angle) + p2d.y * Math.cos(angle);
		p2d.x = x;
		p2d.y = y;
	}
	
	/**
	 * Rotate the volume 180 degrees.
	 * 
	 * Note: this freaky thing happens to real world xform
	 * but it is correct.
	 * 
	 * @param src
	 */
	public static void rotate180LeftRight(ImagePlus src) {
		rotate180(src, true);
	}
	
	public static void rotate180UpDown(ImagePlus src) {
		rotate180(src, false);
	}
	
	private static void rotate180(ImagePlus src, boolean leftRight) {
		// flip image, reversing the slice order
		ImageStack stack = new ImageStack(src.getWidth(), src.getHeight());
		// Walking the slices from last to first reverses z, and the slice processors are flipped
		// and then reused in the new stack.
		for (int i=src.getNSlices(); i>=1; i--) {
			ImageProcessor ip = src.getStack().getProcessor(i);
			if (leftRight)
				ip.flipHorizontal();
			else
				ip.flipVertical();
			stack.addSlice(null, ip);
		}
		src.setStack(stack);
		
		// Flip the xform, if any
		Matrix4f i2p = getImage2PatientXform(src);
		if (i2p != null) {
			Vector3f imageCentre = new Vector3f();
			imageCentre.x = (src.getWidth()-1)/2.0f;
			imageCentre.y = (src.getHeight()-1)/2.0f;
			imageCentre.z = (src.getNSlices()-1)/2.0f;
			Matrix4f T = new Matrix4f();
			T.set(imageCentre);
			Matrix4f R = new Matrix4f();
			R.setIdentity();
			if (leftRight)
			{
				R.m00 = -1;
				R.m22 = -1;
			}
			else
			{
				R.m11 = -1;
				R.m22 = -1;				
			}

			// i2p * T * R * T⁻¹ maps a new index to the old voxel, mirrored about the centre. For
			// example, with width 5, x 0 goes to -2, then to 2, then to 4, so the patient position
			// is unchanged.
			i2p.mul(T);
			i2p.mul(R);
			T.invert();
			i2p.mul(T);
			
			setImage2PatientXform(src, i2p);
		}
	}
}
