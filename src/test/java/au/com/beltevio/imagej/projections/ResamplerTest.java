/*
 * Compares the Java trilinear resampler with the native JniResampler on the same stack and matrix.
 * It then checks the nearest-neighbour and trilinear sampling of resampleSlice and its fill value,
 * and Slicer both at a patient point and onto a reference grid. Voxel values are a linear function
 * of position, so value() predicts every interpolated result.
 */
package au.com.beltevio.imagej.projections;

import static org.junit.Assert.*;

import au.com.beltevio.imagej.JniResampler;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ShortProcessor;

import java.io.File;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import org.junit.Test;

public class ResamplerTest {

	/**
	 * A 4x4x3 16-bit stack whose pixels rise from 30000 in steps of 700, past 32767: the voxel
	 * (x, y, z) holds 30000 + 700 (x + 4 y + 16 z), which trilinear interpolation keeps exact.
	 */
	static ImageStack stack() {
		ImageStack stack = new ImageStack(4, 4);
		for (int z = 0; z < 3; z++) {
			short[] p = new short[16];
			for (int i = 0; i < 16; i++)
				p[i] = (short) (30000 + 700 * (16 * z + i));
			stack.addSlice(null, p);
		}
		return stack;
	}

	@Test
	public void nativeTrilinearMatchesJava() {
		// The library path is relative to the working directory, so the test needs the built
		// library under target/native. intMethod(7) giving 49 checks the binding before the real
		// calls.
		System.load(new File("target/native/libJniResampler.so").getAbsolutePath());
		JniResampler jni = new JniResampler();
		assertEquals(49, jni.intMethod(7));

		ImageStack src = stack();
		// A fractional shift that puts the first column and the last row outside the volume.
		Matrix4f s2i = new Matrix4f(1, 0, 0, -0.75f, 0, 1, 0, 0.5f, 0, 0, 1, 0.25f, 0, 0, 0, 1);
		ShortProcessor expected = new ShortProcessor(4, 4);
		Resampler.resampleTrilinearJava(src, expected, s2i, 1, (short) 1234);
		// The native side applies the matrix to (x, y, 0), so the slice's z is folded in.
		s2i.m23 += s2i.m22;
		short[] actual = new short[16];
		jni.resampleTrilinear(Resampler.getStackPixelsAsArray(src), 4, 4, actual, 4, 4,
				Resampler.getMatrixDataAsArray(s2i), 1234, (short) (30000 + 700 * 47));
		assertArrayEquals((short[]) expected.getPixels(), actual);
		// Pixel (0, 0) falls outside, so it takes the fill value 1234.
		assertEquals(1234, actual[0]);
		// Pixel (1, 1) samples voxel (0.25, 1.5, 1.25): 30000 + 700 * 26.25 = 48375, read as
		// unsigned through & 0xffff.
		assertTrue((actual[5] & 0xffff) > 32767);

		// A stack of one slice, sampled at its own z.
		ImageStack one = new ImageStack(4, 4);
		// The single slice shares the second slice's pixels, so sampling it at z 0 gives the z = 1
		// values.
		one.addSlice(null, src.getPixels(2));
		s2i.setIdentity();
		ShortProcessor oneJava = new ShortProcessor(4, 4);
		Resampler.resampleTrilinearJava(one, oneJava, s2i, 0, (short) 1234);
		assertEquals(value(1, 1, 1), oneJava.get(1, 1));
		jni.resampleTrilinear(Resampler.getStackPixelsAsArray(one), 4, 4, actual, 4, 4,
				Resampler.getMatrixDataAsArray(s2i), 1234, (short) -1);
		assertArrayEquals((short[]) oneJava.getPixels(), actual);
	}

	static int value(double x, double y, double z) {
		// Truncates to an int to match the integer pixels; the test points chosen give whole
		// numbers, such as value(1, 0.5, 1) = 43300.
		return (int) (30000 + 700 * (x + 4 * y + 16 * z));
	}

	/** The stack with 2 mm voxels. */
	static ImagePlus volume() {
		ImagePlus src = new ImagePlus("", stack());
		Geometry.setImage2PatientXform(src, new Matrix4f(2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1));
		return src;
	}

	// Slice pixels of 1 mm, shifted 1 mm along x; slice z = 1 is patient z = 2, the second slice.
	static final Matrix4f S2P = new Matrix4f(1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1);

	@Test
	public void slicesFillWhatLiesOutsideWithTheMinimum() {
		ImagePlus src = volume();
		// Both calls produce 8x8 slices at slice z 1, which is patient z 2.
		ImagePlus nn = Resampler.resampleSlice(src, S2P, 8, 8, 1, Resampler.InterpMode.NN);
		ImagePlus tri = Resampler.resampleSlice(src, S2P, 8, 8, 1, Resampler.InterpMode.TRILINEAR);
		// Slice (1, 1) is voxel (1, 0.5, 1); nearest neighbour rounds y up.
		assertEquals(value(1, 1, 1), nn.getProcessor().get(1, 1));
		assertEquals(value(1, 0.5, 1), tri.getProcessor().get(1, 1));
		// Slice (0, 0) is patient (1, 0, 2), which is voxel (0.5, 0, 1).
		assertEquals(value(0.5, 0, 1), tri.getProcessor().get(0, 0));
		// Column 5 is voxel x 3: the last column, outside for trilinear; column 6 is outside both.
		assertEquals(value(3, 0, 1), nn.getProcessor().get(5, 0));
		// 30000 is the stack's minimum, used as the fill value.
		assertEquals(30000, tri.getProcessor().get(5, 0));
		assertEquals(30000, nn.getProcessor().get(6, 0));
		// Row 6 is voxel y 3, the last row, which trilinear sampling treats as outside.
		assertEquals(30000, tri.getProcessor().get(0, 6));
	}

	@Test
	public void slicerCutsAtAPatientPointAndOntoAReferenceStack() {
		ImagePlus src = volume();
		Axes axes = new Axes();
		axes.setSliceToPatient(S2P);
		axes.setSize(8, 8);
		// The point's patient z of 2 selects the same plane as S2P's slice z 1, so pixel (1, 1)
		// matches the resampleSlice result.
		ImagePlus slice = new Slicer(axes).sliceAtPatientCoord(src, new Point3f(5, 3, 2));
		assertEquals(8, slice.getWidth());
		assertEquals(value(1, 0.5, 1), slice.getProcessor().get(1, 1), 1);

		// A 2 x 2 x 2 reference of 4 mm voxels samples every other source voxel, the last slice too.
		ImageStack refStack = new ImageStack(2, 2);
		refStack.addSlice(null, new short[4]);
		refStack.addSlice(null, new short[4]);
		ImagePlus ref = new ImagePlus("", refStack);
		// Reference voxel i lies at 4i mm, which is source voxel 2i. The reference's (1, 1, 1)
		// therefore reads source (2, 2, 2), which is in the last source slice.
		Geometry.setImage2PatientXform(ref, new Matrix4f(4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1));
		ImagePlus resliced = Slicer.resliceFromSrcToReferenceStack(src, ref);
		assertEquals(2, resliced.getNSlices());
		assertEquals(value(0, 0, 0), resliced.getStack().getProcessor(1).get(0, 0));
		assertEquals(value(2, 2, 2), resliced.getStack().getProcessor(2).get(1, 1), 1);
	}
}
