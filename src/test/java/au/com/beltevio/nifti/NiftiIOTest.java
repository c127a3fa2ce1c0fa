/*
 * Round-trip tests for NiftiIO.loadNifti. NiftiFiles writes a small 3 x 2 x 2 volume to a
 * temporary folder, and the tests check the loaded ImagePlus: its bit depth, dimensions, voxel
 * values by slice, calibration, patient transform and stored header. They also check that each
 * error message names the file.
 */
package au.com.beltevio.nifti;

import static org.junit.Assert.*;

import au.com.beltevio.imagej.Geometry;

import ij.ImagePlus;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

import javax.vecmath.Matrix4f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NiftiIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final int[] SIZE = {3, 2, 2};

	@Test
	public void loadsUnsigned16BitWithVoxelSizeAsTransform() throws Exception {
		double[] v = new double[12];
		for (int i = 0; i < 12; i++)
			v[i] = 1000 * i;
		// 40000 lies outside the signed 16-bit range; the writer's short cast keeps the same bits,
		// so reading back 40000 shows that the data is treated as unsigned.
		v[11] = 40000;
		String f = NiftiFiles.write(tmp.newFile("a.nii"), NiftiHeader.DT_UINT16, ByteOrder.LITTLE_ENDIAN, SIZE, new float[] {2, 3, 4}, null, v);
		ImagePlus imp = NiftiIO.loadNifti(f);
		assertEquals(16, imp.getBitDepth());
		assertEquals(3, imp.getWidth());
		assertEquals(2, imp.getHeight());
		assertEquals(2, imp.getNSlices());
		// x = 1, y = 1, z = 1 is voxel 1 + 3 + 6.
		assertEquals(10000, imp.getStack().getProcessor(2).get(1, 1));
		// Voxel 11 is x = 2, y = 1, z = 1, which is slice 2 at (2, 1).
		assertEquals(40000, imp.getStack().getProcessor(2).get(2, 1));
		assertEquals(2, imp.getCalibration().pixelWidth, 0);
		assertEquals(3, imp.getCalibration().pixelHeight, 0);
		assertEquals(4, imp.getCalibration().pixelDepth, 0);
		Matrix4f expected = new Matrix4f(2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 1);
		// With no sform, the transform is just a diagonal scale by the voxel size.
		assertEquals(expected, Geometry.getImage2PatientXform(imp));
		assertEquals(NiftiHeader.DT_UINT16, ((NiftiHeader) imp.getProperty("nifti")).datatype);
	}

	@Test
	public void loadsGzippedBigEndianFloatWithSrowTransform() throws Exception {
		// The three srow rows become the top three rows of the expected matrix.
		float[] srow = {0, 0, 2, -5, -1, 0, 0, 7, 0, 3, 0, 1};
		double[] v = new double[12];
		v[7] = -2.5;
		String f = NiftiFiles.write(tmp.newFile("b.nii.gz"), NiftiHeader.DT_FLOAT32, ByteOrder.BIG_ENDIAN, SIZE, new float[] {1, 1, 1}, srow, v);
		ImagePlus imp = NiftiIO.loadNifti(f);
		assertEquals(32, imp.getBitDepth());
		// Voxel 7 is x = 1, y = 0, z = 1 (1 + 0*3 + 6), so slice 2 at (1, 0).
		assertEquals(-2.5f, imp.getStack().getProcessor(2).getf(1, 0), 0);
		Matrix4f expected = new Matrix4f();
		expected.setRow(0, 0, 0, 2, -5);
		expected.setRow(1, -1, 0, 0, 7);
		expected.setRow(2, 0, 3, 0, 1);
		expected.setRow(3, 0, 0, 0, 1);
		assertEquals(expected, Geometry.getImage2PatientXform(imp));
	}

	@Test
	public void loadsBytesAndSigned16Bit() throws Exception {
		double[] v = new double[12];
		v[1] = 200;
		ImagePlus bytes = NiftiIO.loadNifti(NiftiFiles.write(tmp.newFile("c.nii"), NiftiHeader.DT_UINT8, ByteOrder.LITTLE_ENDIAN, SIZE, new float[] {1, 1, 1}, null, v));
		assertEquals(8, bytes.getBitDepth());
		assertEquals(200, bytes.getStack().getProcessor(1).get(1, 0));
		v[1] = -5;
		ImagePlus signed = NiftiIO.loadNifti(NiftiFiles.write(tmp.newFile("d.nii"), NiftiHeader.DT_INT16, ByteOrder.LITTLE_ENDIAN, SIZE, new float[] {1, 1, 1}, null, v));
		assertEquals(16, signed.getBitDepth());
		// The signed file stores -5 as raw 16-bit bits, and the calibration function maps the raw
		// pixel back to -5.
		assertEquals(-5, signed.getCalibration().getCValue(signed.getStack().getProcessor(1).get(1, 0)), 0);
	}

	@Test
	public void missingFileOrUnsupportedTypeNamesTheFile() throws Exception {
		String missing = new File(tmp.getRoot(), "missing.nii").getPath();
		try {
			NiftiIO.loadNifti(missing);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains(missing));
		}
		// Code 64 is written with 8 bytes per voxel, but the loader must reject it.
		String f = NiftiFiles.write(tmp.newFile("e.nii"), (short) 64, ByteOrder.LITTLE_ENDIAN, SIZE, new float[] {1, 1, 1}, null, new double[12]);
		try {
			NiftiIO.loadNifti(f);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains(f));
			assertTrue(e.getMessage().contains("unsupported data type 64"));
		}
	}

	@Test
	public void headerOfATwoFilePairIsRefusedNamingTheFile() throws Exception {
		// With no values, the file is the header plus the 4-byte gap.
		String f = NiftiFiles.write(tmp.newFile("pair.hdr"), NiftiHeader.DT_UINT8, ByteOrder.LITTLE_ENDIAN, SIZE, new float[] {1, 1, 1}, null);
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.seek(108);
		// Zeroing vox_offset and changing the magic to "ni1" marks a header of a two-file pair; a
		// zero int has the same bytes in either order.
		r.writeInt(0);
		r.seek(345);
		r.write('i');
		// Truncating to 348 drops the extension bytes, leaving a bare header.
		r.setLength(348);
		r.close();
		try {
			NiftiIO.loadNifti(f);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains(f));
			assertTrue(e.getMessage().contains("not a single-file NIfTI-1 volume"));
		}
	}
}
