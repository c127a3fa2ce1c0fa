package au.com.beltevio.imagej;

import ij.ImagePlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import javax.vecmath.Matrix4f;

/**
 * A class that handles passing image between ImageJ and CMTK
 *
 * See cmtk_fix_mov
 */
public class CmtkRegistration {

  /**
   * Reads the first 16 numbers as a row-major 4x4 matrix. Any extra text after them is ignored.
   * Fewer than 16 numbers gives an IOException.
   */
  static Matrix4f loadXform(String file) throws FileNotFoundException, IOException {
    Scanner scanner = new Scanner(new File(file));
    float[] data = new float[16];
    for (int i=0; i<16; i++) {
      if (!scanner.hasNextFloat()) {
        scanner.close();
        throw new IOException("Incorrect input file: "+file);
      }
      data[i] = scanner.nextFloat();
    }
    scanner.close();
    return new Matrix4f(data);
  }

  /**
   * Maps image voxel indices to millimetres. The permutation comes first: volume x = image z,
   * volume y = width - image x, volume z = image y. Example: with width 10, image x 2 becomes
   * volume y 8, which is then scaled by pixelWidth.
   */
  static Matrix4f image2uniformXform(ImagePlus image) {
    // The CMTK transform works in uniform units (millimeters) with an axis flip. The image image2volume
    // parameter performs this transform.
    Matrix4f image2volume = new Matrix4f();
    image2volume.setIdentity();
    image2volume.setRow(0, 0, 0, 1, 0);
    image2volume.setRow(1, -1, 0, 0, image.getWidth());
    image2volume.setRow(2, 0, 1, 0, 0);

    // Change anisotropic image dimensions to uniform dimensions.
    float sx = (float)image.getCalibration().pixelDepth;
    float sy = (float)image.getCalibration().pixelWidth;
    float sz = (float)image.getCalibration().pixelHeight;
    Matrix4f volume2uniform = new Matrix4f();
    volume2uniform.setIdentity();
    volume2uniform.m00 = sx; volume2uniform.m11 = sy; volume2uniform.m22 = sz; 
    
    Matrix4f image2uniform = new Matrix4f();
    // mul(a, b) stores a*b, so the axis permutation applies before the scaling.
    image2uniform.mul(volume2uniform, image2volume);
    
    return image2uniform;
  }

  
  /**
   * Returns mov_uniform2image * refUniform2movUniform * ref_image2uniform, which maps a reference
   * voxel index to a moving voxel index.
   */
  static Matrix4f refImage2movImageXform(ImagePlus ref, ImagePlus mov, Matrix4f refUniform2movUniform) {
    // Convert image coordinates to uniform coordinates (millimeters)
    Matrix4f ref_image2uniform = image2uniformXform(ref);
    Matrix4f mov_image2uniform = image2uniformXform(mov);
    Matrix4f mov_uniform2image = new Matrix4f();
    // A calibration with a zero pixel size makes this matrix singular, and the inversion then
    // fails.
    mov_uniform2image.invert(mov_image2uniform);
    
    // Now compute the transform of a voxel(x_i, y_i, z_i) in the reference image space (ref_i) to
    // the corresponding voxel in the moving image space (mov_i)
    Matrix4f refImage2movImage = new Matrix4f();
    refImage2movImage.mul(refUniform2movUniform, ref_image2uniform);
    // Left-multiplies, so the millimetre-to-image step of the moving image comes last.
    refImage2movImage.mul(mov_uniform2image, refImage2movImage);

    return refImage2movImage;
  }
  
  /*
   * Naming used below:
   *
   *   ref_ : the reference image
   *   mov_ : the moving/deformed image
   *   i    : image coordinates
   *   u    : image in millimeters (uniform coordinates)
   *   p    : patient coordinates
   */

  /**
   * Load the CMTK transform (.xform file) that registers mov_u with ref_u
   * Then reinterpret that xform to register mov_i with ref_i
   * 
   * @param ref The reference image.
   * @param mov The moving image.
   * @param file The CMTK .xform file
   * 
   * @returns the 4x4 transform that translates 4D homogeneous coordinates from ref_i to mov_i.
   */
  public static Matrix4f loadRefImage2movImageXform(ImagePlus ref, ImagePlus mov, String file) throws FileNotFoundException, IOException   {
    Matrix4f refUniform2movUniform = loadXform(file);
    return refImage2movImageXform(ref, mov, refUniform2movUniform);
  }

  /**
   * Load the CMTK transform (.xform file) that registers one image to another.
   * But reinterpret that as a transform that takes moving patient coordinates to fixed patient coordinates.
   * 
   * @param ref The reference image. The image headers must be imported in from a NIFTI image.
   * @param mov The moving image. The image headers must be imported in from a NIFTI image.
   * @param file The CMTK .xform file
   * 
   * @returns the 4x4 transform that translates 4D homogeneous coordinates from mov_p to ref_p.
   */  
  public static Matrix4f loadMovPatient2refPatientXform(ImagePlus ref, ImagePlus mov, String file) throws FileNotFoundException, IOException {
    Matrix4f ref_i2p = au.com.beltevio.imagej.projections.Geometry.getImage2PatientXform(ref);
    Matrix4f mov_i2p = au.com.beltevio.imagej.projections.Geometry.getImage2PatientXform(mov);

    Matrix4f ref_i2mov_i = loadRefImage2movImageXform(ref, mov, file);
    Matrix4f mov_i2ref_i = new Matrix4f();
    // The loaded transform runs ref to mov, so it is inverted to go from mov back to ref.
    mov_i2ref_i.invert(ref_i2mov_i);
    Matrix4f mov_p2i = new Matrix4f();
    mov_p2i.invert(mov_i2p);
    
    // mov_p2ref_p = ref_i2p * mov_i2ref_i * mov_p2i
    Matrix4f mov_p2ref_p = new Matrix4f();
    // Applied right to left: mov patient to mov image, then to ref image, then to ref patient.
    mov_p2ref_p.mul(mov_i2ref_i, mov_p2i);
    mov_p2ref_p.mul(ref_i2p, mov_p2ref_p);
    
    return mov_p2ref_p;
  }
  
  /**
   * Load the transformed registered with the given CMTK .xform
   *
   * Side Effects:
   *   Premultiplies "mov"s image2patient transform with the 'mov_p2ref_p' xform.
   *   
   * @param ref The reference image (i.e. the fixed image)
   * @param mov The moving image (this is modified)
   * @param file The CMTK .xform file that was output by cmtk_fix_mov
   * @throws IOException 
   * @throws FileNotFoundException 
   */
  public static void load(ImagePlus ref, ImagePlus mov, String file) throws FileNotFoundException, IOException {
    // Reads mov's current transform before any change, so both reads here see the same value.
    Matrix4f mov_i2p = au.com.beltevio.imagej.projections.Geometry.getImage2PatientXform(mov);
    Matrix4f mov_p2ref_p = loadMovPatient2refPatientXform(ref, mov, file);
    System.out.println("mov_p2ref_p: "+mov_p2ref_p);
    // The new mapping is mov_p2ref_p * old image2patient, which places mov voxels in the reference
    // patient space.
    mov_i2p.mul(mov_p2ref_p, mov_i2p);
    au.com.beltevio.imagej.projections.Geometry.setImage2PatientXform(mov, mov_i2p);
  }
  
 
}
