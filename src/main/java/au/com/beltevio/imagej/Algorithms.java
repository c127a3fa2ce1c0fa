package au.com.beltevio.imagej;

import ij.process.ImageProcessor;

public class Algorithms {

	/**
	 * Subtract two images. The output value is the absolute difference.
	 * The output image has the same type as ipA.
	 * 
	 * Image sizes and bit depths must be the same.
	 */
	static public ImageProcessor subtractAbs(ImageProcessor ipA, ImageProcessor ipB) {
		ImageProcessor ipC = ipA.createProcessor(ipA.getWidth(), ipA.getHeight());
		// Pixels are read by flat index, so ipB must hold at least as many pixels as ipA.
		int pixCnt = ipA.getWidth() * ipA.getHeight();
		for (int i = 0; i < pixCnt; i++) {
			float d = Math.abs(ipA.getf(i) - ipB.getf(i));
			ipC.setf(i, d);
		}
		return ipC;
	}
	
}
