/*
 * Supplies tooltip text for a pointer event, given the canvas size and the content's pixel origin
 * and size.
 */
package au.com.beltevio.swing.panzoom;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A model which describes display content tooltips
 *
 * @see PanZoomGraphicsPanel
 */

public interface PanZoomContentToolTip {

    String getToolTipText(MouseEvent e, Dimension canvasSize, Point contentOrigin, Dimension contentSize);
}
