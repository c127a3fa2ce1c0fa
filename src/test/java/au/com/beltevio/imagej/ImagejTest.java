/*
 * Exercises helpers found in both au.com.beltevio.imagej.Geometry and the projections Geometry.
 * Identical checks run through method references to each class, so the two must agree. The tests
 * also cover subtractAbs on byte, float and short processors, loading a CMTK text matrix into a
 * moving image's transform, and converting NIfTI srow rows.
 */
package au.com.beltevio.imagej;

import static org.junit.Assert.*;

import au.com.beltevio.nifti.NiftiHeader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Algorithms, CmtkRegistration, and both Geometry classes side by side. */
public class ImagejTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void subtractAbsGivesTheAbsoluteDifference() {
		// Byte pixels are read as unsigned: |10 - 30| = 20 and |200 - 50| = 150. The result keeps
		// the ByteProcessor type.
		ImageProcessor c = Algorithms.subtractAbs(new ByteProcessor(2, 1, new byte[] {10, (byte) 200}), new ByteProcessor(2, 1, new byte[] {30, 50}));
		assertTrue(c instanceof ByteProcessor);
		assertEquals(20, c.get(0));
		assertEquals(150, c.get(1));
	}

	@Test
	public void subtractAbsTakesTheDifferenceOfFloatAndShortValues() {
		// |3 - 1| = 2 and |1.5 - (-2)| = 3.5, so the float differences keep their fractions.
		ImageProcessor f = Algorithms.subtractAbs(new FloatProcessor(2, 1, new float[] {3, 1.5f}), new FloatProcessor(2, 1, new float[] {1, -2}));
		assertEquals(2f, f.getf(0), 0);
		assertEquals(3.5f, f.getf(1), 0);
		// 60000 is stored as a negative short, but it is compared as unsigned, so 60000 - 100
		// gives 59900.
		ImageProcessor s = Algorithms.subtractAbs(new ShortProcessor(1, 1, new short[] {(short) 60000}, null), new ShortProcessor(1, 1, new short[] {100}, null));
		assertEquals(59900, s.get(0));
	}

	/**
	 * A 10x6 single slice whose calibration matches the diagonal 2, 2, 4 of its image-to-patient
	 * matrix.
	 */
	static ImagePlus volume(double pixelWidth, double pixelHeight, double pixelDepth) {
		ImagePlus imp = new ImagePlus("", new ByteProcessor(10, 6));
		imp.getCalibration().pixelWidth = pixelWidth;
		imp.getCalibration().pixelHeight = pixelHeight;
		imp.getCalibration().pixelDepth = pixelDepth;
		Geometry.setImage2PatientXform(imp, new Matrix4f(2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1));
		return imp;
	}

	/**
	 * Writes the text to a new file in the temporary folder, which the rule deletes after each
	 * test, and returns the file's path.
	 */
	String xform(String text) throws IOException {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void cmtkTranslationMovesTheMovingImage() throws Exception {
		ImagePlus ref = volume(2, 2, 4), mov = volume(2, 2, 4);
		// 8 mm along CMTK's x (image z, 4 mm voxels), 4 mm along its y (image -x, 2 mm), 6 mm
		// along its z (image y, 2 mm): reference voxels map to moving voxels (-2, 3, 2) away, so
		// the moving image's voxels move by (2, -3, -2) before its 2, 2, 4 mm scaling.
		CmtkRegistration.load(ref, mov, xform("1 0 0 8\n0 1 0 4\n0 0 1 6\n0 0 0 1\ntrailing text"));
		// The scaling diagonal 2, 2, 4 applied to the voxel shift (2, -3, -2) gives the
		// translation (4, -6, -8). The text after the sixteen numbers in the first file does not
		// stop the load.
		Matrix4f expected = new Matrix4f(2, 0, 0, 4, 0, 2, 0, -6, 0, 0, 4, -8, 0, 0, 0, 1);
		assertTrue(expected.epsilonEquals(Geometry.getImage2PatientXform(mov), 1e-5f));
		try {
			// Six numbers are fewer than the sixteen of a 4x4 matrix, so the load throws
			// IOException.
			CmtkRegistration.load(ref, mov, xform("1 0 0 8 0 1"));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("Incorrect input file"));
		}
	}

	/**
	 * get must build a 4x4 matrix with srow_x, srow_y and srow_z as its rows and 0 0 0 1 below
	 * them. set must write those rows back; only the y and z rows are compared.
	 */
	static void niftiRows(Function<NiftiHeader, Matrix4f> get, BiConsumer<NiftiHeader, Matrix4f> set) {
		NiftiHeader h = new NiftiHeader();
		h.srow_x = new float[] {1, 2, 3, 4};
		h.srow_y = new float[] {5, 6, 7, 8};
		h.srow_z = new float[] {9, 10, 11, 12};
		Matrix4f m = get.apply(h);
		assertEquals(new Matrix4f(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 0, 0, 1), m);
		NiftiHeader back = new NiftiHeader();
		set.accept(back, m);
		assertArrayEquals(h.srow_y, back.srow_y, 0);
		assertArrayEquals(h.srow_z, back.srow_z, 0);
	}

	@Test
	public void niftiRowsToMatrixAndBack() {
		niftiRows(Geometry::getNiftiTransform, Geometry::setNiftiTransform);
		niftiRows(au.com.beltevio.imagej.projections.Geometry::getNiftiTransform, au.com.beltevio.imagej.projections.Geometry::setNiftiTransform);
		ImagePlus imp = new ImagePlus();
		imp.setProperty("nifti", new NiftiHeader());
		// The ImagePlus overload writes into the header stored under "nifti"; srow_y[3] takes m13,
		// which is 8.
		Geometry.setNiftiTransform(imp, new Matrix4f(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 0, 0, 1));
		assertEquals(8, ((NiftiHeader) imp.getProperty("nifti")).srow_y[3], 0);
	}

	@Test
	public void interpolationsAndRotation() {
		// Corner values x + 10 y + 100 z; the q index digits run x, z, y.
		assertEquals(12.5f, Geometry.linearInterpolation(1.25f, 1, 2, 10, 20), 1e-6);
		// Because the corner values form a linear function, trilinear interpolation is exact: 0.5
		// + 10 * 0.25 + 100 * 0.75 = 78.
		assertEquals(78f, Geometry.trinearInterpolation(0.5f, 0.25f, 0.75f, 0, 10, 100, 110, 1, 11, 101, 111, 0, 1, 0, 1, 0, 1), 1e-4);
		assertEquals(12.5f, au.com.beltevio.imagej.projections.Geometry.linearInterpolation(1.25f, 1, 2, 10, 20), 1e-6);
		assertEquals(78f, au.com.beltevio.imagej.projections.Geometry.trinearInterpolation(0.5f, 0.25f, 0.75f, 0, 10, 100, 110, 1, 11, 101, 111, 0, 1, 0, 1, 0, 1), 1e-4);
		Point2d p = new Point2d(1, 0), q = new Point2d(1, 0);
		// A quarter turn anticlockwise takes (1, 0) to (0, 1); rotate changes the point in place.
		Geometry.rotate(p, Math.PI / 2);
		au.com.beltevio.imagej.projections.Geometry.rotate(q, Math.PI / 2);
		assertTrue(p.epsilonEquals(new Point2d(0, 1), 1e-12));
		assertTrue(q.epsilonEquals(new Point2d(0, 1), 1e-12));
	}

	/**
	 * The identity transform makes the turned matrices easy to predict.
	 */
	static ImagePlus twoByTwoByTwo() {
		ImageStack stack = new ImageStack(2, 2);
		stack.addSlice(null, new byte[] {1, 2, 3, 4});
		stack.addSlice(null, new byte[] {5, 6, 7, 8});
		ImagePlus imp = new ImagePlus("", stack);
		Matrix4f identity = new Matrix4f();
		identity.setIdentity();
		Geometry.setImage2PatientXform(imp, identity);
		return imp;
	}

	static void rotate180(Consumer<ImagePlus> leftRight, Consumer<ImagePlus> upDown) {
		ImagePlus imp = twoByTwoByTwo();
		leftRight.accept(imp);
		// A left-right turn mirrors each row in x and swaps the slices, so slice 1 becomes old
		// slice 2 mirrored. The matrix negates x and z and adds 1, the last index, so the new
		// voxel 0 lands where old voxel 1 was.
		assertArrayEquals(new byte[] {6, 5, 8, 7}, (byte[]) imp.getStack().getPixels(1));
		assertArrayEquals(new byte[] {2, 1, 4, 3}, (byte[]) imp.getStack().getPixels(2));
		assertEquals(new Matrix4f(-1, 0, 0, 1, 0, 1, 0, 0, 0, 0, -1, 1, 0, 0, 0, 1), Geometry.getImage2PatientXform(imp));
		imp = twoByTwoByTwo();
		upDown.accept(imp);
		// An up-down turn swaps the rows and the slices, and the matrix negates y and z in the
		// same way.
		assertArrayEquals(new byte[] {7, 8, 5, 6}, (byte[]) imp.getStack().getPixels(1));
		assertArrayEquals(new byte[] {3, 4, 1, 2}, (byte[]) imp.getStack().getPixels(2));
		assertEquals(new Matrix4f(1, 0, 0, 0, 0, -1, 0, 1, 0, 0, -1, 1, 0, 0, 0, 1), Geometry.getImage2PatientXform(imp));
	}

	@Test
	public void rotate180TurnsPixelsAndTransform() {
		rotate180(Geometry::rotate180LeftRight, Geometry::rotate180UpDown);
		rotate180(au.com.beltevio.imagej.projections.Geometry::rotate180LeftRight, au.com.beltevio.imagej.projections.Geometry::rotate180UpDown);
	}
}
