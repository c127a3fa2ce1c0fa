/*
 * A named drawing pass that the panel calls in the order layers were added, passing the pan/zoom
 * model, the mouse position and the current content geometry.
 */
package au.com.beltevio.swing.panzoom;

import au.com.beltevio.mvc.PanZoomModel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

public interface PanZoomGraphicsLayer {

    public static final String EVT_LAYER_CHANGED = "graphics-layer-changed";

    public String getName();

    public void paint(Graphics2D g, PanZoomModel pzm, Point mousePosition, Dimension canvasSize, Point contentOrigin, Dimension contentSize);
}
