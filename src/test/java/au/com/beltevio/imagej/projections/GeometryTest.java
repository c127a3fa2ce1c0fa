/*
 * Checks that the projections Geometry turns pixels by 180 degrees even when the image has no
 * image-to-patient transform, and that the transform stays absent afterwards.
 */
package au.com.beltevio.imagej.projections;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void rotate180WorksWithoutATransform() {
		ImagePlus imp = new ImagePlus("", new ByteProcessor(2, 1, new byte[] {1, 2}));
		assertNull(Geometry.getImage2PatientXform(imp));
		Geometry.rotate180LeftRight(imp);
		// Turning the 1x2 row left to right moves the value 2 to x 0.
		assertEquals(2, imp.getProcessor().get(0, 0));
		Geometry.rotate180UpDown(imp);
		assertNull(Geometry.getImage2PatientXform(imp));
	}
}
