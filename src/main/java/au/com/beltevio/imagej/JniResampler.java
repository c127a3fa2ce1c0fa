package au.com.beltevio.imagej;

/**
 * Both methods are native. The library must be loaded before the first call, or Java throws
 * UnsatisfiedLinkError.
 */
public class JniResampler {

	/**
	 * Resample an image with trilinear interpolation, working directly on the image buffers.
	 * 
	 * @param srcSlices The source image as a 2D array.
	 * @param srcWidth
	 * @param srcHeight
	 * @param dstPixels The output image as a 1D array.
	 * @param dstWidth
	 * @param dstHeight
	 * @param xform
	 */
	public native void resampleTrilinear(short srcSlices[][], int srcWidth, int srcHeight, short[] dstPixels, int dstWidth, int dstHeight, final float[] xform, float srcMin, short srcMax);
	
	public native int intMethod(int n);
	
}
