/*
 * Writes two 16-bit volumes and an 8-bit mask as NIfTI files, runs StackDiff.getDiffWithPolarity
 * on them and checks both returned stacks pixel by pixel. The first stack shows the change at
 * pixel 0, which rises from a to b. The second shows it at pixel 7, which falls.
 */
package au.com.beltevio.imagej;

import static org.junit.Assert.*;

import au.com.beltevio.nifti.NiftiFiles;
import au.com.beltevio.nifti.NiftiHeader;
import au.com.beltevio.patterns.AbstractPair;

import ij.ImagePlus;

import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StackDiffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void differencesFromNiftiFilesShowOnlyTheChangeInsideTheMask() throws Exception {
		// 4x4x3 volumes; the mask holds the first two rows. Inside it the second volume swaps the
		// values of pixels 0 and 7, which keeps each slice's mean and deviation; outside it the
		// second volume is much brighter.
		double[] a = new double[48], b = new double[48], mask = new double[48];
		for (int i = 0; i < 48; i++) {
			// p is the index within a 16-pixel slice, and p < 8 covers the first two rows of four.
			int p = i % 16;
			if (p < 8) {
				mask[i] = 1;
				a[i] = b[i] = 100 + 10 * p;
			} else {
				b[i] = 5000;
			}
		}
		for (int z = 0; z < 3; z++) {
			// Pixel 0 goes from 100 to 170 and pixel 7 from 170 to 100. Outside the mask a stays
			// 0.
			b[16 * z] = 170;
			b[16 * z + 7] = 100;
		}
		int[] size = {4, 4, 3};
		float[] pixdim = {1, 1, 1};
		AbstractPair<ImagePlus, ImagePlus> diff = StackDiff.getDiffWithPolarity(
				NiftiFiles.write(tmp.newFile("a.nii"), NiftiHeader.DT_UINT16, ByteOrder.LITTLE_ENDIAN, size, pixdim, null, a),
				NiftiFiles.write(tmp.newFile("b.nii"), NiftiHeader.DT_UINT16, ByteOrder.LITTLE_ENDIAN, size, pixdim, null, b),
				NiftiFiles.write(tmp.newFile("m.nii"), NiftiHeader.DT_UINT8, ByteOrder.LITTLE_ENDIAN, size, pixdim, null, mask),
				0);
		// The values 100..170 have a sample deviation of sqrt(600); 2 deviations either side of
		// the mean map onto 0..65535.
		double change = 70 * 65535 / (4 * Math.sqrt(600));
		assertEquals(3, diff._first.getNSlices());
		for (int z = 1; z <= 3; z++) {
			for (int p = 0; p < 16; p++) {
				// The rise to 5000 outside the mask shows in neither stack, and both stacks are 0
				// there.
				assertEquals(p == 0 ? change : 0, diff._first.getStack().getProcessor(z).getf(p), 2);
				assertEquals(p == 7 ? change : 0, diff._second.getStack().getProcessor(z).getf(p), 2);
			}
		}
	}
}
