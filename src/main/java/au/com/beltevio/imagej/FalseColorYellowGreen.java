/*
 * Recolours a float stack by display brightness and by each voxel's distance from the volume
 * centre. Bright voxels near the centre come out yellow, and those at or beyond half the width
 * come out cyan. The result replaces the stack; the single-channel getters throw because there is
 * no table.
 */
package au.com.beltevio.imagej;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

public class FalseColorYellowGreen implements FalseColor {

	@Override
	public int getR(int grey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getG(int grey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getB(int grey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Computes the false colour projection. 
	 */
	@Override
	public void apply(ImagePlus ip) {
		int w = ip.getWidth();
		int h = ip.getHeight();
		int slices = ip.getNSlices();
		double pixelDepth = ip.getCalibration().pixelDepth;
		double dispMin = ip.getDisplayRangeMin();
		double dispMax = ip.getDisplayRangeMax();
		// Maps the display range onto 0..255; for example, display 10..110 gives scale 2.55 and
		// shift -25.5, so a value of 60 gives 127.5.
		double dispScale = (1.0 / (dispMax - dispMin)) * 255.0;
		double dispShift = -dispMin * dispScale;
		ImageStack dstStack = new ImageStack(w, h);
		int[] rgb = new int[3];
		for (int z=1; z<=ip.getNSlices(); z++) {
			FloatProcessor floatImage = (FloatProcessor)ip.getStack().getProcessor(z);
			ImageProcessor rgbImage = new ColorProcessor(floatImage.getWidth(), floatImage.getHeight());
			float[] floatData = (float[])floatImage.getPixels();
			int[] rgbData = (int[])rgbImage.getPixels();
			// The slice offset is scaled by pixelDepth, while the x and y offsets stay in pixels.
			double dz = ((double)z - slices/2.0) * pixelDepth;
			int i = 0;
			for (int y=0; y<h; y++) {
				double dy = (double)y - h/2.0;
				double dd = dy*dy + dz*dz;
				for (int x=0; x<w; x++) {
					double v = floatData[i];
					// Zero voxels are skipped and stay 0, which is black, in the new slice.
					if (v != 0) {
						v = v*dispScale + dispShift;						
						// Values outside the display range are clamped, so each channel stays in 0..255.
						v = Math.min(Math.max(v, 0.0), 255.0);
						double dx = (double)x - w/2.0;
						double d = Math.sqrt(dd + dx*dx);
						
						// Blend from yellow at the centre to green/cyan towards the edge
						double f = 2.0 * d / w;
						if (f < 0.0)
							f = 0.0;
						if (f > 1.0)
							f = 1.0;
						int r = (int)(v * (1.0-f));
						int g = (int)(v * 1.0);
						int b = (int)(v * f);
						rgbData[i] = (r<<16) | (g<<8) | b;
					}
					i++;
				}
			}
			dstStack.addSlice(null, rgbImage);
		}
		ip.setStack(dstStack);
	}

}
