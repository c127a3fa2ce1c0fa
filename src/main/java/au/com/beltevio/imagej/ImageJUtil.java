/*
 * Provides two per-slice helpers, meant to be used in sequence. getMeanStdDev measures a slice
 * inside a mask, and normalize uses such figures to stretch a 32-bit slice onto the 16-bit range.
 */
package au.com.beltevio.imagej;

import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

/**
 * Slice helpers for StackDiff.
 */
public class ImageJUtil {

	/**
	 * The mean and standard deviation of ip over the pixels where the mask is non-zero. The mask
	 * must be an 8-bit slice of the same size.
	 */
	public static ImageStatistics getMeanStdDev(ImageProcessor ip, ImageProcessor mask) {
		// Any ROI left on the processor is cleared first so that the mask covers the whole slice.
		// The mask is removed again afterwards, so later operations on ip see every pixel.
		ip.resetRoi();
		ip.setMask(mask);
		ImageStatistics stats = ImageStatistics.getStatistics(ip, ImageStatistics.MEAN + ImageStatistics.STD_DEV, null);
		ip.setMask(null);
		return stats;
	}

	/**
	 * Maps mean - range .. mean + range of a 32-bit slice linearly onto 0 .. 65535, clamped to
	 * that range, so the mean lands in the middle.
	 */
	public static void normalize(ImageProcessor ip, double mean, double range) {
		float[] pixels = (float[]) ip.getPixels();
		// Example with mean 100 and range 20: scale is 65535 / 40, about 1638.4. A value of 80
		// maps to 0, 100 to 32767.5, 120 to 65535, and 130 is clamped to 65535.
		double scale = 65535.0 / (2.0 * range);
		for (int i = 0; i < pixels.length; i++) {
			double v = (pixels[i] - (mean - range)) * scale;
			pixels[i] = (float) Math.min(Math.max(v, 0.0), 65535.0);
		}
		// The display range is reset so that it follows the rewritten values.
		ip.resetMinAndMax();
	}
}
