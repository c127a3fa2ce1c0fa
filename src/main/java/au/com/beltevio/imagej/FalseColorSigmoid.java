/*
 * Builds a colour lookup table that runs from colour c0 at grey 0 to colour c1 at grey 255 along
 * the curve x / sqrt(1 + x^2), rescaled so that grey 0 and grey 255 map to 0 and 1. It then uses
 * the table to recolour a 16-bit stack into RGB slices. Sharpness sets how steep the curve is, and
 * centre sets where its midpoint falls.
 */
package au.com.beltevio.imagej;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ShortProcessor;

import java.awt.Color;

/**
 * 
 * Better activation functions
 * 
 *   0. y = x / sqrt(1+x^2)
 *   1. y = 2 * arctan(x) / pi
 *   2. y = tanh(x)
 *
 */
public class FalseColorSigmoid implements FalseColor {


	/**
	 * False colour lookup table
	 */
	private int[][] _lut = new int[3][256];

	//
	// Properties
	//
	public static final int OFFSET_R = 0;
	public static final int OFFSET_G = 1;
	public static final int OFFSET_B = 2;
	public static final String EVT_COLOR_CHANGED = "color-changed";
	/**
	 * These defaults are replaced by the constructor before setLUT reads them.
	 */
	double _K = 3;
	double _shift = 0.5;
	

	//
	// Constructors
	//
	
	public FalseColorSigmoid(double sharpness, double centre, int r0, int g0, int b0, int r1, int g1, int b1) {
		if (sharpness <= 0.0)
		{
			throw new Error("sharpness must be > 0");
		}
		
		if ((centre < 0) || (centre > 1.0))
		{
			throw new Error("centre must be [0, 1]");
		}

		// _K and _shift must be set before setLUT, because evalFunc reads them.
		_K = sharpness;
		_shift = centre;
		
		setLUT(r0, g0, b0, r1, g1, b1);
	}
	

	
	@Override
	public void apply(ImagePlus ip) {
	    int w = ip.getWidth();
	    int h = ip.getHeight();
	    int n = ip.getNSlices();
	    ip.setSlice(ip.getNSlices()/2);
	    // The display range of the middle slice's processor scales every slice.
	    double srcMin = ip.getProcessor().getMin();
	    double srcMax = ip.getProcessor().getMax();
	    ImageStack dstStack = new ImageStack(w, h);
	    for (int slice=1; slice<=n; slice++) {
	      ShortProcessor srcIp = (ShortProcessor)ip.getStack().getProcessor(slice);
	      ColorProcessor dstIp = new ColorProcessor(w, h);
	      short[] srcPixels = (short[])srcIp.getPixels();
	      int[] dstPixels = (int[])dstIp.getPixels();
	      for (int i=0; i<dstPixels.length; i++) {
	        // The pixel's place between srcMin and srcMax, read unsigned and clamped to the table.
	        int v = (int)(((srcPixels[i] & 0xffff) - srcMin) / (srcMax - srcMin) * 255.0);
	        v = Math.min(Math.max(v, 0), 255);
	        int r = _lut[OFFSET_R][v];
	        int g = _lut[OFFSET_G][v];
	        int b = _lut[OFFSET_B][v];
	        dstPixels[i] = (r<<16) | (g<<8) | b;
	      }

	      dstStack.addSlice(null, dstIp);
	    }
	    
	    ip.setStack(dstStack);
		
	}

	
	@Override
	public int getR(int grey) {
		return _lut[OFFSET_R][grey];
	}

	@Override
	public int getG(int grey) {
		return _lut[OFFSET_G][grey];
	}

	@Override
	public int getB(int grey) {
		return _lut[OFFSET_B][grey];
	}

	public Color getColor(int grey) {
		int r = _lut[OFFSET_R][grey];
		int g = _lut[OFFSET_G][grey];
		int b = _lut[OFFSET_B][grey];
		return new Color(r, g, b);
	}
	

	/**
	 * Rejects colour components outside 0..255 by throwing an Error rather than an exception.
	 */
	private void checkIsByteRange(int i) {
		if ((i >= 0) && (i <= 255))
		{
			return;
		}
		else
		{
			throw new Error("Integer is not within byte range.");
		}
	}
	
	private void checkIsByteRange(int [] values) {
		for (int i : values)
		{
			checkIsByteRange(i);
		}
	}
	
	private double evalFunc(double x)
	{
		// Centres the curve on _shift and steepens it by _K; the result always lies strictly
		// between -1 and 1.
		double xx = _K * (x - _shift);
		return xx / Math.sqrt(1.0 + xx*xx);
	}
	
	private void setLUT(int r0, int g0, int b0, int r1, int g1, int b1) {
		int[] c0 = new int[]{r0, g0, b0};
		int[] c1 = new int[]{r1, g1, b1};
		checkIsByteRange(c0);
		checkIsByteRange(c1);
		
		// These are the curve values at grey 0 and grey 255, used to stretch the table to 0..1.
		// With _K 3 and _shift 0.5 they are about -0.832 and 0.832, and grey 128 lands near 0.504.
		double sigmoidMin = evalFunc(0);
		double sigmoidMax = evalFunc(1);
		for (int i=0; i<3; i++) {
			double c = c0[i];
			double m = c1[i] - c0[i];
			for (int j=0; j<256; j++) {
				double x = (double)j / 255.0;
				
				double v = evalFunc(x);
				v = (v - sigmoidMin) / (sigmoidMax - sigmoidMin);
				// This is a linear blend from c0 to c1, truncated toward zero; m is negative when
				// the c1 component is below the c0 component, so the table descends.
				_lut[i][j] = (int)(v * m + c);
			}
		}
	}
	
}
