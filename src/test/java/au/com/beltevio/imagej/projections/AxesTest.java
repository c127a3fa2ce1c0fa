/*
 * Checks Axes conversions between slice and patient coordinates, the choice of the nearest
 * standard axis, how OrthoProjection fits slice axes to an oblique volume, and how
 * OrthoProjectionAxis validates its input.
 */
package au.com.beltevio.imagej.projections;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.ImageStack;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Test;

/** Axes, OrthoProjection and OrthoProjectionAxis. */
public class AxesTest {

	@Test
	public void patientToSliceAndBackForAScaledShiftedTransform() {
		Axes axes = new Axes();
		// A scale of 2, 3, 4 with a shift of 10, 20, 30 takes slice (1, 1, 1) to (12, 23, 34);
		// toSliceCoord inverts it.
		axes.setSliceToPatient(new Matrix4f(2, 0, 0, 10, 0, 3, 0, 20, 0, 0, 4, 30, 0, 0, 0, 1));
		assertEquals(3, axes.getPixelHeight(), 0);
		Point3f patient = axes.toPatientCoord(new Point3f(1, 1, 1));
		assertTrue(patient.epsilonEquals(new Point3f(12, 23, 34), 1e-5f));
		assertTrue(axes.toSliceCoord(patient).epsilonEquals(new Point3f(1, 1, 1), 1e-5f));
	}

	@Test
	public void nearestAxisAndAlignment() {
		Axes standard = new Axes();
		// The largest component of (0.2, -0.9, 0.1) is the negative y, so NEG_Y is nearest.
		assertEquals(Axes.Axis.NEG_Y, standard.getNearestAxis(new Vector3f(0.2f, -0.9f, 0.1f)));
		assertEquals(Axes.Axis.Z, standard.getNearestAxis(new Vector3f(0, 0, 5)));
		Axes tilted = new Axes();
		// x (0.1, 1, 0) is nearest Y and y (-1, 0.1, 0) is nearest NEG_X. Aligning replaces the
		// axes with those unit vectors, and z becomes Y × (-X) = Z.
		tilted.setAxesXY(new Vector3f(0.1f, 1, 0), new Vector3f(-1, 0.1f, 0));
		assertArrayEquals(new Axes.Axis[] {Axes.Axis.Y, Axes.Axis.NEG_X}, tilted.alignToReference(standard));
		assertEquals(new Vector3f(0, 1, 0), tilted.getX());
		assertEquals(new Vector3f(-1, 0, 0), tilted.getY());
		assertEquals(new Vector3f(0, 0, 1), tilted.getZ());
	}

	@Test
	public void obliqueVolumeSnapsOntoItsNativeAxes() {
		// 10 x 8 x 5 voxels of 1 x 2 x 3 mm, turned 10 degrees about z.
		ImageStack stack = new ImageStack(10, 8);
		for (int z = 0; z < 5; z++)
			stack.addSlice(null, new short[80]);
		ImagePlus src = new ImagePlus("", stack);
		float c = (float) Math.cos(Math.toRadians(10)), s = (float) Math.sin(Math.toRadians(10));
		// The columns give a unit x along (c, s, 0), a y of length 2 along (-s, c, 0), and a z of
		// 3 mm.
		Matrix4f i2p = new Matrix4f(c, -2 * s, 0, 0, s, 2 * c, 0, 0, 0, 0, 3, 0, 0, 0, 0, 1);
		Geometry.setImage2PatientXform(src, i2p);
		Axes axes = OrthoProjection.snapToStandardNativeAxes(src);
		// The standard Y becomes NEG_Y, so the slice runs along the volume's x and -y.
		assertTrue(axes.getX().epsilonEquals(new Vector3f(c, s, 0), 1e-5f));
		assertTrue(axes.getY().epsilonEquals(new Vector3f(s, -c, 0), 1e-5f));
		assertEquals(10, axes.getWidth());
		// 8 rows of 2 mm at the slice's 1 mm pixel height give 16 pixels.
		assertEquals(16, axes.getHeight());
		assertEquals(1, axes.getPixelHeight(), 1e-5);
		// The corner lowest along the slice's axes: first column, last row, last slice.
		Point3f origin = new Point3f(0, 7, 4);
		// Transforms the corner from voxel indices to patient coordinates in place, to compare it
		// with the slice origin.
		i2p.transform(origin);
		assertTrue(axes.getOrigin().epsilonEquals(origin, 1e-4f));
	}

	@Test
	public void projectionAxisNeedsExactlyOneUnitEntry() {
		// A single -1 entry is accepted; two 1 entries are rejected.
		assertEquals(new Vector3f(0, 0, -1), new OrthoProjectionAxis(0, 0, -1).getVector());
		try {
			new OrthoProjectionAxis(1, 1, 0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("input must contain exactly one '1'", e.getMessage());
		}
	}
}
