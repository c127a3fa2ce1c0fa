/*
 * A plain holder for the header fields that NiftiIO fills by offset and that tests build by hand.
 * The arrays are allocated at the sizes the format uses, so they can be filled by index.
 */
package au.com.beltevio.nifti;

/**
 * The fields of a NIfTI-1 header that NiftiIO reads, under their names in the format.
 */
public class NiftiHeader {

	public static final int SIZEOF_HDR = 348;

	/**
	 * These are the codes of the only four data types that NiftiIO.bytesPerVoxel accepts.
	 */
	public static final short DT_UINT8 = 2;
	public static final short DT_INT16 = 4;
	public static final short DT_FLOAT32 = 16;
	public static final short DT_UINT16 = 512;

	/**
	 * NiftiIO reads dim[0] as the number of dimensions in use, and dim[1] to dim[3] as the sizes
	 * along x, y and z.
	 */
	public short[] dim = new short[8];
	public short datatype;
	public float[] pixdim = new float[8];
	public float vox_offset;
	public short sform_code;
	public float[] srow_x = new float[4];
	public float[] srow_y = new float[4];
	public float[] srow_z = new float[4];
}
