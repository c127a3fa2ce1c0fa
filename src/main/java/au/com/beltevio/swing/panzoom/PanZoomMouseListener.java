/*
 * Turns mouse input on a component into panel actions: drags pan the view, plain movement updates
 * the shared mouse position and repaints, and each wheel notch zooms about the panel centre.
 */
package au.com.beltevio.swing.panzoom;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

public class PanZoomMouseListener extends MouseAdapter {

    /**
     * Last pointer position, kept in the width and height of a Dimension. It is updated on press
     * and on every drag, so each drag pans by the movement since the previous event.
     */
    Dimension _pressed = new Dimension();

    PanZoomGraphicsPanel _pzgp;

    public PanZoomMouseListener(JComponent c, PanZoomGraphicsPanel pzgp) {
	_pzgp = pzgp;
	c.addMouseListener(this);
	c.addMouseWheelListener(this);
	c.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
	_pressed.width = e.getX();
	_pressed.height = e.getY();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
	int dx = (e.getX() - _pressed.width);
	int dy = (e.getY() - _pressed.height);
	_pressed.width = e.getX();
	_pressed.height = e.getY();
	_pzgp.addPan(dx, dy);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
	_pzgp.getMousePositionModel().setPosition(e.getPoint());
	_pzgp.repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
	_pzgp.addZoom(-e.getWheelRotation());
    }
}
