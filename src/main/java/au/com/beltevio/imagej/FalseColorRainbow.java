/*
 * Builds a 256-entry red, green and blue lookup table from three phase-shifted sine waves, then
 * uses it to recolour a 16-bit stack into RGB slices. apply scales each pixel by the display range
 * read at the middle slice, indexes the table and replaces the image's stack. The getters read the
 * same table directly.
 */
package au.com.beltevio.imagej;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ShortProcessor;

import java.awt.Color;

/**
 * False colouring with a rainbow lookup table.
 */


public class FalseColorRainbow implements FalseColor {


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
	
	//
	// Constructors
	//
	
	public FalseColorRainbow() {
		// With these phases and frequencies, grey 0 gives red 0, green 0 and blue 255, because
		// 127.5 * (1 + sin(±π/2)) is 0 or 255.
		this(-Math.PI / 2, -Math.PI / 2, Math.PI / 2, 0.5, 0.85, 0.50);
	}
	
	public FalseColorRainbow(double pr, double pg, double pb, double fr, double fg, double fb) {
		for (int i=0; i<3; i++) {
			for (int j=0; j<256; j++) {
				_lut[i][j] = j;
			}
		}
		setLUT(pr, pg, pb, fr, fg, fb);
	}
	
	
	@Override
	public void apply(ImagePlus ip) {
	    int w = ip.getWidth();
	    int h = ip.getHeight();
	    int n = ip.getNSlices();
	    ip.setSlice(ip.getNSlices()/2);
	    // The min and max come from the middle slice's processor and scale every slice; for
	    // example, min 100 and max 1100 map pixel 600 to index 127.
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
		// grey must be 0..255, or the array access throws.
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
	
	
	private void setLUT(double pr, double pg, double pb, double fr, double fg, double fb) {
		double[] p = new double[] {pr,pg,pb};
		double[] f = new double[] {fr,fg,fb};
		// j * π/128 runs from 0 to nearly 2π, so frequency f gives f full sine cycles across the
		// table; each sine value, shifted to 0..255, is truncated and clamped.
		double jScale = Math.PI / 128.0;
		for (int i=0; i<3; i++) {
			for (int j=0; j<256; j++) {
				double x = j * jScale;
				double value = 127.5 * (1.0 + Math.sin(p[i] + f[i]*x));
				int c = Math.min((int)value, 255);
				c = Math.max(c, 0);
				_lut[i][j] = c;
			}
		}
	}
	
}
