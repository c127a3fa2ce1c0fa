/*
 * Builds two non-negative difference stacks from two image stacks that share a brain mask: one
 * holds where the second image is brighter and the other where the first is brighter. The
 * file-based overload loads the three volumes with NiftiIO and hands them to the ImagePlus
 * overload. That overload copies both images to 32-bit and normalises each slice in the chosen
 * range using statistics taken within the mask. It then calls getDifference twice, once per
 * direction, and returns both results as a pair.
 */
package au.com.beltevio.imagej;

import au.com.beltevio.nifti.NiftiIO;
import au.com.beltevio.patterns.AbstractPair;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.StackConverter;

/***
 * Static helpers for creating difference stacks from two ImagePlus objects.
 */
public class StackDiff {
	
	public static final int IGNORED_SLICES = 13;
	

    /**
     * This function assumes that the stack in imp1 is of lower
     * intensity than that of imp2 and its slices are interpolated
     * so that the mean across the slice matches that of imp1.
     */
    public static AbstractPair<ImagePlus, ImagePlus> getDiffWithPolarity(String filename1, String filename2, String brainMask, int sliceInset) {
        ImagePlus ip1 = NiftiIO.loadNifti(filename1);
        ImagePlus ip2 = NiftiIO.loadNifti(filename2);
        ImagePlus mask = NiftiIO.loadNifti(brainMask);
        return getDiffWithPolarity(ip1, ip2, mask, sliceInset);
    }
		
    public static AbstractPair<ImagePlus, ImagePlus> getDiffWithPolarity(ImagePlus ip1, ImagePlus ip2, ImagePlus mask, int sliceInset) {
        if (mask.getNChannels() != 1) {
            throw new RuntimeException("Brain mask must be single channel image");
        }
        
    	// Working on duplicates keeps the 32-bit conversion and normalisation from changing the
    	// caller's images.
    	ip1 = ip1.duplicate();
    	ip2 = ip2.duplicate();
    	
        // Change to 32-bit so we can see values > 255
        new StackConverter(ip1).convertToGray32();
        new StackConverter(ip2).convertToGray32();
        
        int slices = ip1.getNSlices();
        // Slices are 1-based, so for 100 slices and an inset of 13 the range runs from slice 14 to
        // slice 87; ip2 and the mask must have at least lastSliceIdx slices.
        int firstSliceIdx = 1 + sliceInset;
        int lastSliceIdx = slices - sliceInset;
        

        // Normalise each slice to its mean intensity:
        for (int i=firstSliceIdx; i<=lastSliceIdx; i++) {
        	for (ImagePlus ip : new ImagePlus[] {ip1, ip2}) {
        		ImageProcessor iproc = ip.getStack().getProcessor(i);
        		ImageStatistics stats = ImageJUtil.getMeanStdDev(
        			iproc, mask.getStack().getProcessor(i));
        		
        		System.out.println(i + " stats.mean: "+stats.mean);
        		System.out.println(i + " stats.stdDev: "+stats.stdDev);
        		// The mean and twice the standard deviation come from pixels under the matching
        		// mask slice, so areas outside the mask do not affect the normalisation.
        		ImageJUtil.normalize(iproc, stats.mean, stats.stdDev * 2.0);
        	}
        }
        
        
        // The display maximum comes from the middle slice (slice 50 of 100, by integer division),
        // over the whole processor rather than the mask.
        double ip1mean = ImageStatistics.getStatistics( ip1.getStack().getProcessor(slices/2), ImageStatistics.MEAN, null).mean;
        ImagePlus difA = getDifference(ip1, ip2, mask, firstSliceIdx, lastSliceIdx, ip1mean, true);
        ImagePlus difB = getDifference(ip1, ip2, mask, firstSliceIdx, lastSliceIdx, ip1mean, false);
        
        return new AbstractPair<ImagePlus, ImagePlus>(difA, difB);
    }
    
	
    public static ImagePlus getDifference(ImagePlus src1, ImagePlus src2, ImagePlus mask, int firstSliceIdx, int lastSliceIdx, double max, boolean darkToBright) {
		ImageStack stack = new ImageStack(src1.getWidth(), src1.getHeight());
		for (int i=firstSliceIdx; i<=lastSliceIdx; i++) {
			FloatProcessor dst = new FloatProcessor(src1.getWidth(), src1.getHeight());
			
			// data
			float[] data1 = (float[]) src1.getStack().getProcessor(i).getPixels();
			float[] data2 = (float[]) src2.getStack().getProcessor(i).getPixels();
			// These casts assume src1 and src2 are 32-bit and the mask is 8-bit; any other pixel
			// type raises ClassCastException.
			byte[] dataMask = (byte[])  mask.getStack().getProcessor(i).getPixels();
			float[] dstData = (float[]) dst.getPixels();
			
			for (int j=0; j<data1.length; j++) {
				// Pixels outside the mask keep the zero a new FloatProcessor starts with.
				if (dataMask[j] != 0) {
					// The cast truncates toward zero and the mask keeps the low 16 bits, so 3.7
					// becomes 3 and -1 becomes 65535.
					int a = (int)data1[j] & 0xffff;
					int b = (int)data2[j] & 0xffff;
					
					if (darkToBright) {
						if (b>a) {
							dstData[j] = b - a;
						}
						else {
							dstData[j] = 0;
						}
					}
					else {
						if (a>b) {
							dstData[j] = a - b;
						}
						else {
							dstData[j] = 0;
						}
					}
					
					// set min and max
					dst.setMinAndMax(0.0, max);
				}
			}
			// The result holds only the slices in the range, so its slice 1 corresponds to source
			// slice firstSliceIdx.
			stack.addSlice(null, dst);				
		}
		
		if (darkToBright) {
			return new ImagePlus("Dark to BrightDifference", stack);
		}
		else {
			return new ImagePlus("Bright to Dark Difference", stack);
		}
    }
    

}
