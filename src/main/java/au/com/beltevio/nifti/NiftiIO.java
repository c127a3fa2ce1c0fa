/*
 * Reads one NIfTI-1 file into an ImageJ stack. read opens the file, passing it through gunzip when
 * the name ends in .gz, and takes the byte order from the header's first int. It then copies
 * selected header fields into a NiftiHeader, skips to vox_offset and converts the voxel block
 * slice by slice, using the width from bytesPerVoxel. The returned image carries a calibration
 * taken from pixdim, the header under the "nifti" property and an image-to-patient matrix stored
 * through Geometry.
 */
package au.com.beltevio.nifti;

import au.com.beltevio.imagej.Geometry;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.Calibration;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

import javax.vecmath.Matrix4f;

/**
 * Reads single-file NIfTI-1 volumes (.nii, and .nii.gz) as ImageJ stacks.
 */
public class NiftiIO {

	public static final String NIFTI_PROP = "nifti";

	/**
	 * Loads the first volume of the file, one slice per z, with x and y as stored. uint8 gives
	 * 8-bit slices, int16 and uint16 16-bit slices (int16 offset by 32768 under ImageJ's signed
	 * 16-bit calibration), float32 32-bit slices. The "nifti" property holds the header, and the
	 * image-to-patient property the srow transform, or the voxel size when sform_code is 0.
	 * 
	 * @throws RuntimeException naming the file when it cannot be read or its data type is not one
	 * of these
	 */
	public static ImagePlus loadNifti(String filename) {
		// Only IOException is wrapped with the file name; runtime exceptions from read pass
		// through unchanged.
		try {
			return read(filename);
		} catch (IOException e) {
			throw new RuntimeException("Cannot load NIfTI file " + filename + ": " + e.getMessage(), e);
		}
	}

	private static ImagePlus read(String filename) throws IOException {
		// The decompressor wraps the buffered file stream, so every later read sees decompressed
		// bytes. A compressed file whose name lacks .gz is read as raw bytes and fails the size
		// check.
		InputStream in = new BufferedInputStream(new FileInputStream(filename));
		if (filename.endsWith(".gz"))
			in = new GZIPInputStream(in);
		DataInputStream din = new DataInputStream(in);
		try {
			ByteBuffer hdr = ByteBuffer.wrap(readBytes(din, NiftiHeader.SIZEOF_HDR));
			// sizeof_hdr is 348 in the file's byte order, which tells that order.
			hdr.order(ByteOrder.LITTLE_ENDIAN);
			// A little-endian file yields 348 on the first read. A big-endian file read as
			// little-endian yields some other number, so the order is flipped and the second check
			// passes. A file that yields 348 in neither order is rejected.
			if (hdr.getInt(0) != NiftiHeader.SIZEOF_HDR)
				hdr.order(ByteOrder.BIG_ENDIAN);
			if (hdr.getInt(0) != NiftiHeader.SIZEOF_HDR)
				throw new IOException("not a NIfTI-1 file");

			NiftiHeader h = new NiftiHeader();
			for (int i = 0; i < 8; i++) {
				// These are absolute offsets into the 348-byte header, so the order in which
				// fields are read does not matter: dim is eight shorts from byte 40, and pixdim is
				// eight floats from byte 76.
				h.dim[i] = hdr.getShort(40 + 2 * i);
				h.pixdim[i] = hdr.getFloat(76 + 4 * i);
			}
			h.datatype = hdr.getShort(70);
			h.vox_offset = hdr.getFloat(108);
			h.sform_code = hdr.getShort(254);
			for (int i = 0; i < 4; i++) {
				h.srow_x[i] = hdr.getFloat(280 + 4 * i);
				h.srow_y[i] = hdr.getFloat(296 + 4 * i);
				h.srow_z[i] = hdr.getFloat(312 + 4 * i);
			}

			int nx = h.dim[1];
			int ny = h.dim[2];
			// A dim[0] below 3 means a single 2D image, which becomes one slice. Sizes beyond
			// dim[3] are never read, so only the first volume is loaded.
			int nz = h.dim[0] >= 3 ? h.dim[3] : 1;
			// The data type is checked before the data is read, so an unsupported type fails
			// before the large allocation.
			int bytes = bytesPerVoxel(h.datatype);
			// The header of a two-file pair has its data in another file, and vox_offset 0.
			if (h.vox_offset < NiftiHeader.SIZEOF_HDR)
				throw new IOException("not a single-file NIfTI-1 volume (vox_offset " + h.vox_offset + ")");
			// The bytes between the header and the data (an extension flag, at least) are passed over.
			readBytes(din, (int) h.vox_offset - NiftiHeader.SIZEOF_HDR);
			// The voxel block takes the header's byte order. If the file ends before nx * ny * nz
			// * bytes bytes, readFully throws EOFException.
			ByteBuffer data = ByteBuffer.wrap(readBytes(din, nx * ny * nz * bytes)).order(hdr.order());

			// Each slice takes the next n voxels from the buffer, whose position advances with
			// every get, so x varies fastest, then y, then z.
			ImageStack stack = new ImageStack(nx, ny);
			int n = nx * ny;
			for (int z = 0; z < nz; z++) {
				if (bytes == 1) {
					byte[] pixels = new byte[n];
					data.get(pixels);
					stack.addSlice(null, pixels);
				} else if (bytes == 2) {
					// int16 values are shifted into the unsigned range: -32768 becomes 0 and 32767
					// becomes 65535. The signed 16-bit calibration set below makes ImageJ show
					// them minus 32768 again. uint16 bits are stored unchanged.
					int offset = h.datatype == NiftiHeader.DT_INT16 ? 32768 : 0;
					short[] pixels = new short[n];
					for (int i = 0; i < n; i++)
						pixels[i] = (short) (data.getShort() + offset);
					stack.addSlice(null, pixels);
				} else {
					float[] pixels = new float[n];
					for (int i = 0; i < n; i++)
						pixels[i] = data.getFloat();
					stack.addSlice(null, pixels);
				}
			}

			// The title is the file's name without its directory.
			ImagePlus imp = new ImagePlus(new File(filename).getName(), stack);
			Calibration cal = imp.getCalibration();
			cal.pixelWidth = h.pixdim[1];
			cal.pixelHeight = h.pixdim[2];
			cal.pixelDepth = h.pixdim[3];
			if (h.datatype == NiftiHeader.DT_INT16)
				cal.setSigned16BitCalibration();

			Matrix4f xform;
			if (h.sform_code > 0) {
				xform = Geometry.getNiftiTransform(h);
			} else {
				xform = new Matrix4f();
				xform.setIdentity();
				xform.m00 = h.pixdim[1];
				xform.m11 = h.pixdim[2];
				xform.m22 = h.pixdim[3];
			}
			imp.setProperty(NIFTI_PROP, h);
			Geometry.setImage2PatientXform(imp, xform);
			return imp;
		} finally {
			// Closing the outer stream closes every stream it wraps, including when the header
			// check throws.
			din.close();
		}
	}

	private static int bytesPerVoxel(short datatype) throws IOException {
		switch (datatype) {
		case NiftiHeader.DT_UINT8:
			return 1;
		case NiftiHeader.DT_INT16:
		case NiftiHeader.DT_UINT16:
			return 2;
		case NiftiHeader.DT_FLOAT32:
			return 4;
		default:
			throw new IOException("unsupported data type " + datatype);
		}
	}

	/**
	 * readFully either fills all count bytes or throws EOFException; a count of 0 returns an empty
	 * array.
	 */
	private static byte[] readBytes(DataInputStream in, int count) throws IOException {
		byte[] b = new byte[count];
		in.readFully(b);
		return b;
	}
}
