package au.com.beltevio.imagej.projections;

import static org.junit.Assert.*;

import au.com.beltevio.imagej.JniResampler;

import ij.ImageStack;
import ij.process.ShortProcessor;

import java.io.File;

import javax.vecmath.Matrix4f;

import org.junit.Test;

public class ResamplerTest {

	/** A 4x4x3 16-bit stack whose pixels rise from 30000 in steps of 700, past 32767. */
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
		assertEquals(1234, actual[0]);
		assertTrue((actual[5] & 0xffff) > 32767);
	}
}
