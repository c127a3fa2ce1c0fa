package au.com.beltevio.imagej;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.ImageStack;

import org.junit.Test;

public class FalseColorTest {

	/** A stack of the given slices, each a 2x2 slice of 16-bit values. */
	static ImagePlus shorts(int... values) {
		ImageStack stack = new ImageStack(2, 2);
		for (int s = 0; s < values.length; s += 4)
			stack.addSlice(null, new short[] {(short) values[s], (short) values[s + 1], (short) values[s + 2], (short) values[s + 3]});
		return new ImagePlus("", stack);
	}

	static int rgb(FalseColor fc, int grey) {
		return (fc.getR(grey) << 16) | (fc.getG(grey) << 8) | fc.getB(grey);
	}

	@Test
	public void rainbowAndSigmoidSpreadSixteenBitPixelsOverTheTable() {
		// The middle slice (1 of 2) gives min 30000 and max 40000; slice 2 lies outside them.
		FalseColor[] colorings = {new FalseColorRainbow(), new FalseColorSigmoid(3, 0.5, 0, 0, 0, 255, 200, 100)};
		for (FalseColor fc : colorings) {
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
}
