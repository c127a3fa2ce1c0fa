/*
 * Builds minimal single-file NIfTI-1 images byte by byte for the loader tests. It fills a buffer
 * with a 348-byte header, a 4-byte gap and the voxels, in the requested byte order, then writes it
 * to disk, gzipped when the name ends in .gz.
 */
package au.com.beltevio.nifti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

/** Writes small single-file NIfTI-1 volumes for the tests; gzipped when the name ends in .gz. */
public class NiftiFiles {

	/**
	 * @param size nx, ny, nz
	 * @param pixdim the voxel size
	 * @param srow the three srow rows, one after the other, or null for sform_code 0
	 * @param values the voxels, x fastest, then y, then z
	 */
	public static String write(File file, short datatype, ByteOrder order, int[] size, float[] pixdim, float[] srow, double... values) throws IOException {
		// Bytes per voxel: 1 for DT_UINT8, 4 for DT_FLOAT32, 8 for code 64, and 2 for every other
		// code, so both 16-bit types use the short branch.
		int bytes = datatype == NiftiHeader.DT_UINT8 ? 1 : datatype == NiftiHeader.DT_FLOAT32 ? 4 : datatype == 64 ? 8 : 2;
		ByteBuffer b = ByteBuffer.allocate(352 + values.length * bytes).order(order);
		b.putInt(0, 348);
		// dim[0] = 3 declares a three-dimensional volume, with nx, ny and nz in the following
		// shorts.
		b.putShort(40, (short) 3);
		for (int i = 0; i < 3; i++) {
			b.putShort(42 + 2 * i, (short) size[i]);
			b.putFloat(80 + 4 * i, pixdim[i]);
		}
		b.putShort(70, datatype);
		b.putShort(72, (short) (8 * bytes));
		// vox_offset is a float field in the NIfTI-1 header, so 352 is written as a float.
		b.putFloat(108, 352);
		if (srow != null) {
			// sform_code 1 tells a reader to use the srow rows at offset 280 as the transform.
			b.putShort(254, (short) 1);
			for (int i = 0; i < 12; i++)
				b.putFloat(280 + 4 * i, srow[i]);
		}
		// The magic "n+1" marks a header with the voxels in the same file.
		b.put(344, (byte) 'n').put(345, (byte) '+').put(346, (byte) '1');
		b.position(352);
		for (double v : values) {
			if (bytes == 1) b.put((byte) v);
			else if (bytes == 2) b.putShort((short) v);
			else if (bytes == 4) b.putFloat((float) v);
			else b.putDouble(v);
		}
		OutputStream out = new FileOutputStream(file);
		if (file.getName().endsWith(".gz"))
			out = new GZIPOutputStream(out);
		out.write(b.array());
		out.close();
		return file.getPath();
	}
}
