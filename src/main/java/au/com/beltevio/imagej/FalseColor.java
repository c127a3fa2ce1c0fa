/*
 * Common contract for false colouring: apply recolours an image stack, and getR, getG and getB map
 * a grey level to one colour channel.
 */
package au.com.beltevio.imagej;

import ij.ImagePlus;

public interface FalseColor {

	public abstract void apply(ImagePlus img);
	
	public abstract int getR(int grey);
	public abstract int getG(int grey);
	public abstract int getB(int grey);

}
