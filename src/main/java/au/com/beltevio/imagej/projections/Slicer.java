/*
 * Cuts 2D slices out of a source stack along the plane an Axes object describes; Axes supplies the
 * slice-to-patient matrix and output size, and Resampler.resampleSlice does the sampling in the
 * chosen mode, trilinear unless changed. The static helpers build Axes from a reference image, so
 * a source can be resampled onto that reference's grid one slice at a time or as a whole stack.
 */
package au.com.beltevio.imagej.projections;

import ij.ImagePlus;
import ij.ImageStack;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

public class Slicer 
{	
	Resampler.InterpMode _mode = Resampler.InterpMode.TRILINEAR;	
	Axes _axes;
	
	public Slicer(Axes axes)
	{
		_axes = axes;
	}
	
	public Axes getAxes()
	{
		// Hands out a new Axes built from the held one, so callers get their own instance.
		return new Axes(_axes);
	}

	public void setInterpMode(Resampler.InterpMode mode)
	{
		_mode = mode;
	}
		
	public ImagePlus sliceAtPatientCoord(ImagePlus src, Point3f point)
	{
		Matrix4f projectToAxes = _axes.getPatientToSlice();
		Point3f p = new Point3f(point);
		// Only the z of the projected point is used to pick the slice depth; x and y are dropped.
		projectToAxes.transform(p);
		return slice(src, p.z);
	}
	
	public ImagePlus slice(ImagePlus src, float z)
	{
		Matrix4f s2p = _axes.getSliceToPatient();
		return Resampler.resampleSlice(src, s2p, _axes.getWidth(), _axes.getHeight(), z, _mode);
	}
	
	static public ImagePlus resliceFromSrcToReferenceStack(ImagePlus src, ImagePlus reference, int z)
	{
		return resliceFromSrcToReferenceStack(src, reference, z, Resampler.DEFAULT_INTERP_MODE);
	}
	

	static public ImagePlus resliceFromSrcToReferenceStack(ImagePlus src, ImagePlus reference, int z, Resampler.InterpMode mode)
	{
		Axes axes = new Axes(reference);
		Slicer slicer = new Slicer(axes);
		slicer.setInterpMode(mode);
		return slicer.slice(src, z);
	}

	
	static public ImagePlus resliceFromSrcToReferenceStack(ImagePlus src, ImagePlus reference)
	{		
		return resliceFromSrcToReferenceStack(src, reference, Resampler.DEFAULT_INTERP_MODE);
	}

	static public ImagePlus resliceFromSrcToReferenceStack(ImagePlus src, ImagePlus reference, Resampler.InterpMode mode)
	{		
		Axes axes = new Axes(reference);
		Slicer slicer = new Slicer(axes);
		slicer.setInterpMode(mode);

		ImageStack stack = new ImageStack(axes.getWidth(), axes.getHeight());
			
		// Slice i of the result is sampled at z=i, one slice per reference slice.
		for(int i=0; i < reference.getNSlices(); i++)
			stack.addSlice(null, slicer.slice(src, i).getProcessor());
	
		return new ImagePlus(null, stack);
	}

}
