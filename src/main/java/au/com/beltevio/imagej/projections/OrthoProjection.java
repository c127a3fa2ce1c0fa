/*
 * Works out the destination Axes for viewing an ImagePlus on a plane aligned with patient axes. It
 * picks the patient axes closest to the image's own x and y, and maps their signs to a fixed
 * convention. It then replaces them with the image's nearest signed axes and uses the source pixel
 * width as the pixel size in all three directions. Finally it sizes the output from the source
 * extent and places the origin at a source corner.
 */
package au.com.beltevio.imagej.projections;

import ij.ImagePlus;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * For performing orthogonal projections. 
 */
public class OrthoProjection {

    /**
     * Fix-up "unnatural" axes by mapping them onto their opposite:
     * NEG_X becomes X, Y becomes NEG_Y and Z becomes NEG_Z. Other axes are
     * returned unchanged.
     */
    public static Axes.Axis snapToStandardNativeAxes(Axes.Axis axis) {
        switch (axis) {
            case NEG_X:
                axis = Axes.Axis.X;
                break;
            case Y:
                axis = Axes.Axis.NEG_Y;
                break;
            case Z:
                axis = Axes.Axis.NEG_Z;
                break;
        }
        // Every result is X, NEG_Y or NEG_Z.
        return axis;
    }

    /**
     * Computes the axes of an orthogonal projection of the specified
     * ImagePlus onto a conventional brain viewing axis.
     */
    public static Axes snapToStandardNativeAxes(ImagePlus src) {
        // new Axes(src) needs the image-to-patient property on src.
        Axes nativeAxes = new Axes(src);
        Axes globalAxes = new Axes();
        globalAxes.setAxesXY(Axes.Axis.X, Axes.Axis.Y);

        Axes.Axis axisX = globalAxes.getNearestAxis(nativeAxes.getX());
        Axes.Axis axisY = globalAxes.getNearestAxis(nativeAxes.getY());

        axisX = snapToStandardNativeAxes(axisX);
        axisY = snapToStandardNativeAxes(axisY);
        return snapToNativeAxes(src, axisX, axisY);
    }

    public static Axes snapToNativeAxes(ImagePlus src, Axes.Axis axisX, Axes.Axis axisY) {
        return snapToNativeAxes(src, Geometry.getImage2PatientXform(src), axisX, axisY);
    }

    public static Axes snapToNativeAxes(ImagePlus src, Matrix4f src2patient, Axes.Axis axisX, Axes.Axis axisY) {
        Axes axes = new Axes();
        axes.setAxesXY(Axes.getVector(axisX), Axes.getVector(axisY));

        Axes refAxes = new Axes();
        refAxes.setSliceToPatient(src2patient);

        // After alignment the destination axes follow the image's own directions, and t records
        // which source axis, with sign, each destination axis runs along.
        Axes.Axis[] t = axes.alignToReference(refAxes);
        Axes.Axis refAxisX = t[0];
        Axes.Axis refAxisY = t[1];

        // Set the size of the destination
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int srcD = src.getNSlices();
        float srcPW = refAxes.getPixelWidth();
        float srcPH = refAxes.getPixelHeight();
        float srcPD = refAxes.getPixelDepth();
        // Using the source pixel width in every direction makes the output pixels isotropic.
        axes.setPixelUnits(srcPW, srcPW, srcPW);

        int dstW = 0;
        switch (refAxisX) {
            case X:
            case NEG_X:
                dstW = srcW;
                break;
            case Y:
            case NEG_Y:
                // A physical extent along source y is counted in units of the pixel width,
                // truncated: 256 rows of 0.5 at width 1 gives 128.
                dstW = (int) (srcH * srcPH / srcPW);
                break;
            case Z:
            case NEG_Z:
                // For example, 40 slices of 3 at a pixel width of 1 give 120 pixels.
                dstW = (int) (srcD * srcPD / srcPW);
                break;
        }

        int dstH = 0;
        switch (refAxisY) {
            case X:
            case NEG_X:
                dstH = srcW;
                break;
            case Y:
            case NEG_Y:
                dstH = (int) (srcH * srcPH / srcPW);
                break;
            case Z:
            case NEG_Z:
                dstH = (int) (srcD * srcPD / srcPW);
                break;
        }
        axes.setSize(dstW, dstH);

        // Calculate the origin of the destination
        Vector3f diagonal = new Vector3f(0, 0, 0);
        diagonal.add(axes.getX());
        diagonal.add(axes.getY());
        diagonal.add(axes.getZ());
        // The normalised sum of the destination axes points toward the far corner of the output
        // frame.
        diagonal.normalize();
        float min = Float.POSITIVE_INFINITY;
        Point3f origin = new Point3f();
        Point3f p = new Point3f();
        // The eight corner pixel centres of the source use index 0 or n-1 in each dimension and
        // are taken into patient space.
        for (int z = 0; z <= 1; z++) {
            for (int y = 0; y <= 1; y++) {
                for (int x = 0; x <= 1; x++) {
                    p.set(
                            x * (srcW - 1),
                            y * (srcH - 1),
                            z * (srcD - 1));
                    src2patient.transform(p);
                    float dot = diagonal.dot(new Vector3f(p));
                    // The corner with the smallest projection lies furthest back along all
                    // destination axes; with equal projections the first corner found is kept.
                    if (min > dot) {
                        min = dot;
                        origin.set(p);
                    }
                }
            }
        }
        axes.setOrigin(origin);
        return axes;
    }
}
