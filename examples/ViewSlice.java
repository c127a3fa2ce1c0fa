/*
 * Loads the NIfTI file named by -nifti and cuts one slice through the volume's centre, on axes
 * snapped to the volume's own orientation. It then false colours that slice and shows it in a
 * pan/zoom canvas inside a tabbed frame. All image work runs on the main thread before any Swing
 * code. Only the finished AWT Image passes to the event dispatch thread, where the canvas's single
 * layer draws it into whatever content rectangle the panel supplies on each paint.
 */
import au.com.beltevio.imagej.FalseColorRainbow;
import au.com.beltevio.imagej.projections.Geometry;
import au.com.beltevio.imagej.projections.OrthoProjection;
import au.com.beltevio.imagej.projections.Slicer;
import au.com.beltevio.mvc.PanZoomModel;
import au.com.beltevio.nifti.NiftiIO;
import au.com.beltevio.swing.panzoom.PanZoomGraphicsLayer;
import au.com.beltevio.swing.panzoom.PanZoomGraphicsPanel;
import au.com.beltevio.swing.panzoom.PanZoomMouseListener;
import au.com.beltevio.swing.util.Frame;
import au.com.beltevio.swing.util.NamedTabbedPanel;
import au.com.beltevio.swing.util.ProgramMetaData;
import au.com.beltevio.util.Argument;
import au.com.beltevio.util.Arguments;

import ij.ImagePlus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

/**
 * Shows the middle slice of a 16-bit NIfTI-1 volume, false coloured, in a pan/zoom canvas.
 * Usage: ViewSlice -nifti FILE
 */
public class ViewSlice {

	public static void main(String[] args) {
		Arguments.add(true, "-nifti", Argument.ARG_TYPE_STRING, null);
		Arguments.validate(args);
		String file = (String) Arguments.get("-nifti").getValue();

		ProgramMetaData.defaults();
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_PROGRAM_SHORT, "ViewSlice");
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_VERSION, "1.0");

		// The middle slice on the standard axes, through the volume's centre.
		ImagePlus volume = NiftiIO.loadNifti(file);
		// The centre is first taken in voxel indices, where (n - 1) / 2 is the middle of 0 .. n -
		// 1. For example, a width of 256 gives 127.5, between the two middle columns. Float
		// division keeps the half.
		Point3f centre = new Point3f((volume.getWidth() - 1) / 2f, (volume.getHeight() - 1) / 2f, (volume.getNSlices() - 1) / 2f);
		// The transform converts the centre in place from voxel indices to patient coordinates,
		// which is what sliceAtPatientCoord expects.
		Geometry.getImage2PatientXform(volume).transform(centre);
		Slicer slicer = new Slicer(OrthoProjection.snapToStandardNativeAxes(volume));
		ImagePlus slice = slicer.sliceAtPatientCoord(volume, centre);
		// apply recolours the slice in place, so createImage below builds the image from the
		// coloured pixels.
		new FalseColorRainbow().apply(slice);
		// The image is built once here and captured by the paint method below, so every repaint
		// reuses it.
		Image image = slice.getProcessor().createImage();

		// Every Swing component is created on the event dispatch thread, and only after the slice
		// is complete.
		SwingUtilities.invokeLater(() -> {
			Frame frame = new Frame();
			frame.setSystemLookAndFeel();

			PanZoomGraphicsPanel canvas = new PanZoomGraphicsPanel(true);
			canvas.setNominalSize(slice.getWidth(), slice.getHeight());
			canvas.add(new PanZoomGraphicsLayer() {
				public String getName() {
					return "slice";
				}

				public void paint(Graphics2D g, PanZoomModel pzm, Point mousePosition, Dimension canvasSize, Point contentOrigin, Dimension contentSize) {
					// The layer keeps no pan or zoom state of its own. The panel supplies the
					// origin and size, and drawing the whole image into that rectangle makes
					// panning and zooming move and scale it.
					g.drawImage(image, contentOrigin.x, contentOrigin.y, contentSize.width, contentSize.height, null);
				}
			});
			new PanZoomMouseListener(canvas, canvas);

			NamedTabbedPanel tabs = new NamedTabbedPanel();
			tabs.addTab("Slice", PanZoomGraphicsPanel.createPanel(canvas), file, Color.WHITE);
			frame.add(tabs);
			frame.setVisible(true);
		});
	}
}
