/*
 * Checks how the false colour classes turn pixels into RGB. The 16-bit stacks are spread over the
 * table by the middle slice's range, a float slice tints a constant colour by its value, and the
 * yellow-green blend depends on position and brightness. Every test reads the pixels after apply
 * as int[], so apply leaves RGB processors behind.
 */
package au.com.beltevio.imagej;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;

import java.awt.Color;

import org.junit.Test;

public class FalseColorTest {

	/** A stack of the given slices, each a 2x2 slice of 16-bit values. */
	static ImagePlus shorts(int... values) {
		ImageStack stack = new ImageStack(2, 2);
		// Values are taken four at a time, one slice each, so the count must be a multiple of 4.
		// For example, 8 values give two 2x2 slices.
		for (int s = 0; s < values.length; s += 4)
			stack.addSlice(null, new short[] {(short) values[s], (short) values[s + 1], (short) values[s + 2], (short) values[s + 3]});
		return new ImagePlus("", stack);
	}

	static int rgb(FalseColor fc, int grey) {
		// Packs the table entries as 0xRRGGBB, to compare against pixels masked to drop the alpha
		// byte.
		return (fc.getR(grey) << 16) | (fc.getG(grey) << 8) | fc.getB(grey);
	}

	@Test
	public void rainbowAndSigmoidSpreadSixteenBitPixelsOverTheTable() {
		// The middle slice (1 of 2) gives min 30000 and max 40000; slice 2 lies outside them.
		FalseColor[] colorings = {new FalseColorRainbow(), new FalseColorSigmoid(3, 0.5, 0, 0, 0, 255, 200, 100)};
		for (FalseColor fc : colorings) {
			// 35000 lies halfway between 30000 and 40000, giving 0.5 * 255, truncated to 127. The
			// second slice's 10 lies below the range and 50000 above it, so they clamp to entries
			// 0 and 255.
			ImagePlus imp = shorts(30000, 35000, 40000, 30000, 10, 50000, 30000, 30000);
			fc.apply(imp);
			int[] first = (int[]) imp.getStack().getProcessor(1).getPixels();
			int[] second = (int[]) imp.getStack().getProcessor(2).getPixels();
			assertEquals(rgb(fc, 0), first[0] & 0xffffff);
			assertEquals(rgb(fc, 127), first[1] & 0xffffff);
			assertEquals(rgb(fc, 255), first[2] & 0xffffff);
			assertEquals(rgb(fc, 0), second[0] & 0xffffff);
			assertEquals(rgb(fc, 255), second[1] & 0xffffff);
		}
	}

	@Test
	public void constantTintsByTheFloatValue() {
		ImagePlus imp = new ImagePlus("", new FloatProcessor(2, 1, new float[] {0.5f, 1}));
		new FalseColorConstant(new Color(200, 100, 40)).apply(imp);
		int[] rgb = (int[]) imp.getProcessor().getPixels();
		// A value of 0.5 halves each channel: 200 to 100, 100 to 50 and 40 to 20. A value of 1
		// gives the colour unchanged.
		assertEquals((100 << 16) | (50 << 8) | 20, rgb[0] & 0xffffff);
		assertEquals((200 << 16) | (100 << 8) | 40, rgb[1] & 0xffffff);
	}

	@Test
	public void yellowGreenBlendsByDistanceFromTheCentre() {
		float[] v = new float[16];
		v[0] = 5;
		v[10] = 10;
		v[15] = 20;
		v[3] = -10;
		ImagePlus imp = new ImagePlus("", new FloatProcessor(4, 4, v));
		// With a display range of 0 .. 10, brightness follows the value: 5 gives half brightness
		// (127), 10 full brightness, 0 black, 20 clamps to full and -10 clamps to black.
		imp.setDisplayRange(0, 10);
		new FalseColorYellowGreen().apply(imp);
		int[] rgb = (int[]) imp.getProcessor().getPixels();
		// (2, 2) lies half a slice from the centre: f = 0.25 of full brightness 255.
		assertEquals((191 << 16) | (255 << 8) | 63, rgb[10] & 0xffffff);
		// (0, 0) lies past the edge, so it is all green and blue at half brightness.
		assertEquals((127 << 8) | 127, rgb[0] & 0xffffff);
		assertEquals(0, rgb[1] & 0xffffff);
		// Outside the display range: (3, 3), f = 0.75, at full brightness; (3, 0) black.
		assertEquals((63 << 16) | (255 << 8) | 191, rgb[15] & 0xffffff);
		assertEquals(0, rgb[3] & 0xffffff);
		// The blend has no per-grey table, so the single-channel getters throw.
		try {
			new FalseColorYellowGreen().getR(0);
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}
}
