/*
 * Tints a float image stack with one fixed colour: each voxel value scales the colour's red, green
 * and blue, and RGB slices built from the products replace the image's stack. The channel getters
 * ignore the grey level and return the fixed colour.
 */
package au.com.beltevio.imagej;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;

import java.awt.Color;

public class FalseColorConstant implements FalseColor {

	Color _color;
	
	public FalseColorConstant(Color color) {
		_color = color;
	}
	
	@Override
	public void apply(ImagePlus ip) {
	    int w = ip.getWidth();
	    int h = ip.getHeight();
	    int n = ip.getNSlices();
	    ip.setSlice(ip.getNSlices()/2);
		int r = _color.getRed();
		int g = _color.getGreen();
		int b = _color.getBlue();
	    ImageStack dstStack = new ImageStack(w, h);
	    for (int slice=1; slice<=n; slice++) {
	      // Each slice must be a FloatProcessor, and values in 0..1 keep each product within
	      // 0..255; for example, 0.5 with red 200 gives red 100.
	      FloatProcessor srcIp = (FloatProcessor)(ip.getStack().getProcessor(slice));
	      ColorProcessor dstIp = new ColorProcessor(w, h);
	      float[] srcPixels = (float[])srcIp.getPixels();
	      int[] dstPixels = (int[])dstIp.getPixels();
	      for (int i=0; i<dstPixels.length; i++) {
	        float v = srcPixels[i];
	        int rr = (int)(v * r);
	        int gg = (int)(v * g);
	        int bb = (int)(v * b);
	        
	        dstPixels[i] = (rr<<16) | (gg<<8) | bb;
	      }

	      dstStack.addSlice(null, dstIp);
	    }
	    
	    ip.setStack(dstStack);
		
	}

	@Override
	public int getR(int grey) {
		return _color.getRed();
	}

	@Override
	public int getG(int grey) {
		return _color.getGreen();
	}

	@Override
	public int getB(int grey) {
		return _color.getBlue();
	}

	/**
	 * Ignores grey and returns a new Color, so callers do not share the stored field.
	 */
	public Color getColor(int grey) {
		return new Color(_color.getRGB());
	}
	
}
