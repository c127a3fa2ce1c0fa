/*
 * Resamples a 16-bit ImageJ stack onto a new 2D slice whose plane is given by a slice-to-patient
 * matrix. resampleSlice composes that matrix with the inverse of the stack's image-to-patient
 * geometry. Each destination pixel (x, y) at depth z then maps straight into source voxel
 * coordinates, and the slice is filled by nearest-neighbour or trilinear sampling. Samples falling
 * outside the source volume get the source processor's minimum. The result takes the source's
 * scale, calibration and display range.
 */
package au.com.beltevio.imagej.projections;

import au.com.beltevio.util.ScopeTimer;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ShortProcessor;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

public class Resampler
{
	static public enum InterpMode {
		NN,
		TRILINEAR};
		
	static public final InterpMode DEFAULT_INTERP_MODE = InterpMode.TRILINEAR;
	
	/**
	 * Order matters: the product is P2I * S2P, so a slice point goes to patient space first and
	 * then into image space.
	 */
	public static Matrix4f calcXformSlice2Image(ImagePlus src, Matrix4f xformSlice2Patient) 	
	{
		Matrix4f I2P = Geometry.getImage2PatientXform(src);
		Matrix4f P2I = new Matrix4f();
		P2I.invert(I2P);
		Matrix4f S2I = new Matrix4f();
		S2I.mul(P2I, xformSlice2Patient);

		return S2I;
	}


	public static ShortProcessor[] getShortProcessors(ImageStack src)
	{
		// ImageStack indices start at 1, hence i+1; a stack whose processors are not
		// ShortProcessors fails the cast.
		ShortProcessor[] ret = new ShortProcessor[src.getSize()];
		for(int i=0; i < src.getSize(); i++)
			ret[i] = (ShortProcessor)src.getProcessor(i+1);
		return ret;
	}

	/**
	 * Collects each slice's pixel array in slice order, with index 0 holding stack slice 1.
	 */
	static short[][] getStackPixelsAsArray(ImageStack stack)
	{
		short[][] stackPixels = new short[stack.getSize()][];

		for (int i=1; i<=stack.getSize(); ++i) {
			stackPixels[i-1] = (short[])stack.getProcessor(i).getPixels();
		}
		return stackPixels;
	}

	static float[] getMatrixDataAsArray(Matrix4f mat)
	{
		float[] ret = new float[16];
		// Row-major layout: element (1, 3) lands at index 7.
		for(int r=0; r < 4; r++)
			for(int c=0; c < 4; c++)
				ret[r*4+c] = mat.getElement(r, c);
		return ret;
	}
	
	/**
	 * Runs resampleTrilinearJava inside a ScopeTimer labelled "Slice time: "; the sampling itself
	 * is the same as a direct call.
	 */
	public static void resampleTrilinear(final ImageStack src, final ShortProcessor dst, final Matrix4f xformSlice2Image, final float z, final short min)
	{
		new ScopeTimer()
		{
			public void body()
			{	
				resampleTrilinearJava(src, dst, xformSlice2Image, z, min);
			}
		}.run("Slice time: ");
	}
		
	public static void resampleTrilinearJava(ImageStack src, ShortProcessor dst, Matrix4f xformSlice2Image, float z, short min)
	{
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		int srcN = src.getSize();
		
		int dstW = dst.getWidth();
		int dstH = dst.getHeight();

		Point3f pt = new Point3f();
		Point3f pt2 = new Point3f();

		ShortProcessor[] srcSlices = getShortProcessors(src);

		int width = srcSlices[0].getWidth();
		int height = srcSlices[0].getHeight();
		
		pt.z = z;

		for (int y = 0; y < dstH; ++y) 
		{
			pt.y = y;
			for (int x = 0; x < dstW; ++x)
			{
				pt.x = x;
				xformSlice2Image.transform(pt, pt2);
				
				// x and y must stay below width-1 and height-1 because the bilinear step also
				// reads the pixel to the right and the row below. z may reach srcN-1 exactly,
				// since the last slice is handled below.
				if (pt2.x < 0 || pt2.x >= srcW - 1 || pt2.y < 0 || pt2.y >= srcH - 1 || pt2.z < 0 || pt2.z > srcN - 1)
				{
					dst.set(x, y, min);
					continue;
				}

				// trilinear interpolation using zi and zi + 1
		        int zi = (int) pt2.z;             
		        // On the last slice, step back so zi+1 is still a valid index. For srcN=5 and
		        // z=4.0, zi becomes 3 and the weights are 0 for a and 1 for b. A single slice has
		        // no slice to step back to; it is read for both, with weight 0 for b.
		        if (zi == srcN - 1 && zi > 0) {
		        	zi--;
		        }

		        float a = getInterpolatedPixel(srcSlices[zi], pt2.x, pt2.y, width, height);	        
		        float b = getInterpolatedPixel(srcSlices[Math.min(zi + 1, srcN - 1)], pt2.x, pt2.y, width, height);
		        // Linear blend between slices zi and zi+1: for z=2.25, zi=2, so a gets weight 0.75
		        // and b gets 0.25.
		        float v = (((zi + 1) - pt2.z) * a) + ((pt2.z - zi) * b);

		        // The cast truncates the fraction, so 125.8 becomes 125.
		        dst.set(x, y, (short) v);
			}
		}
	}

    // bilinear interpolation within a single slice, treating pixels as unsigned
    private static float getInterpolatedPixel(ShortProcessor sp, float x, float y, int width, int height) 
    {
    	short[] pixels = (short[])sp.getPixels();

        int xbase = (int)x;
        int ybase = (int)y;
        float xFraction = x - xbase;
        float yFraction = y - ybase;
        int offset = ybase*width+xbase;
        // Masking with 0xffff reads each sample as 0..65535 instead of a signed short;
        // offset+width is the same column in row ybase+1.
        int lowerLeft = pixels[offset] & 0xffff;
        int lowerRight = pixels[offset+1] & 0xffff;
        int upperRight = pixels[offset+width+1] & 0xffff;
        int upperLeft = pixels[offset+width] & 0xffff;
        // With xFraction 0.25 between 100 and 200 this gives 125; the two row results are then
        // blended by yFraction.
        float upperAverage = upperLeft + xFraction * (upperRight - upperLeft);
        float lowerAverage = lowerLeft + xFraction * (lowerRight - lowerLeft);
        return lowerAverage + yFraction * (upperAverage - lowerAverage);
    }

	
	public static void resampleNN(ImageStack src, ShortProcessor dst, Matrix4f xformSlice2Image, float z, short min)
	{
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		int srcN = src.getSize();
		
		int dstW = dst.getWidth();
		int dstH = dst.getHeight();

		Point3f pt = new Point3f();
		Point3f pt2 = new Point3f();

		ShortProcessor[] srcSlices = getShortProcessors(src);

		pt.z = z;

		for (int y = 0; y < dstH; ++y) 
		{
			pt.y = y;
			for (int x = 0; x < dstW; ++x)
			{
				pt.x = x;
				xformSlice2Image.transform(pt, pt2);
				
				// Rounding picks the nearest voxel, so the bounds check runs on the rounded
				// indices and the full 0..size-1 range is usable, unlike the trilinear path.
				int xi = Math.round(pt2.x);
				int yi = Math.round(pt2.y);
				int zi = Math.round(pt2.z);
				
				if (xi >= 0 && xi < srcW &&
					yi >= 0 && yi < srcH &&
					zi >= 0 && zi < srcN)
				{
					dst.set(x, y, (short)srcSlices[zi].getPixel(xi, yi));
				}
				else 
				{
					dst.set(x, y, min);
				}
			}
		}
	}
		
	public static ImagePlus resampleSlice(ImagePlus src, Matrix4f xformSlice2Patient, int width, int height, float z, InterpMode mode)
	{
		Matrix4f S2I = calcXformSlice2Image(src, xformSlice2Patient);
		ShortProcessor dst = new ShortProcessor(width, height);
		// The source's current minimum becomes the fill value for samples outside the volume.
		short min = (short)src.getProcessor().getMin();
				
		switch(mode)
		{
		case NN:
			resampleNN(src.getStack(), dst, S2I, z, min);
			break;
		case TRILINEAR:
			resampleTrilinear(src.getStack(), dst, S2I, z, min);
			break;
		default:
			throw new RuntimeException("Unsupported interpolation method");
		}

		ImagePlus dstPlus = new ImagePlus(null, dst);
		dstPlus.copyScale(src);
		dstPlus.setCalibration(src.getCalibration());
		dstPlus.setDisplayRange(src.getDisplayRangeMin(), src.getDisplayRangeMax());
		return dstPlus;
	}
}
