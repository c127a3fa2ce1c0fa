/*
 * Tests of PanZoomGraphicsPanel, all run inside invokeAndWait so that component events and
 * painting happen on the dispatch thread. The panel() helper makes a square canvas with a square
 * nominal content size. Stub layers record their names and the mouse position they are given into
 * _painted and _told. The tests cover mouse panning and zooming, layer order, tooltips, pan
 * limits, scroll bar enabling, and the image-to-screen transforms.
 */
package au.com.beltevio.swing.panzoom;

import static org.junit.Assert.*;

import au.com.beltevio.mvc.PanZoomModel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.junit.Test;

/** Runs on the event dispatch thread, where the panel's component events are delivered. */
public class PanZoomGraphicsPanelTest {

	final List<String> _painted = new ArrayList<String>();
	/**
	 * Set by the last layer painted.
	 */
	Point _told;

	PanZoomGraphicsLayer layer(String name) {
		return new PanZoomGraphicsLayer() {
			public String getName() {
				return name;
			}

			public void paint(Graphics2D g, PanZoomModel pzm, Point mousePosition, Dimension canvasSize, Point contentOrigin, Dimension contentSize) {
				_painted.add(name);
				// The point is copied so that the record does not change if the panel later alters
				// the one it passed.
				_told = new Point(mousePosition);
			}
		};
	}

	static PanZoomGraphicsPanel panel(int canvas, int nominal) {
		PanZoomGraphicsPanel p = new PanZoomGraphicsPanel(true);
		p.setSize(canvas, canvas);
		p.setNominalSize(nominal, nominal);
		return p;
	}

	static void paint(PanZoomGraphicsPanel p) {
		// Painting into an offscreen image runs the layers without showing a window.
		p.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	@Test
	public void dragPansAndWheelZoomsTheModel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			PanZoomModel pzm = p.getPanZoomModel();
			// The listener hooks itself onto the panel in its constructor, so the instance need
			// not be kept.
			new PanZoomMouseListener(p, p);
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
			// Dragging from (100, 100) to (90, 95) moves the pan by (-10, -5) from its start at 0.
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 90, 95, 0, false));
			assertEquals(-10, pzm.getPanX(), 0);
			assertEquals(-5, pzm.getPanY(), 0);
			int level = pzm.getLevel();
			// A wheel rotation of -1 zooms in by one level.
			p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			assertEquals(level + 1, pzm.getLevel());
			assertEquals(pzm.scale(level + 1), pzm.getScale(), 1e-9);
		});
	}

	@Test
	public void mouseMovesReachThePaintedLayers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			new PanZoomMouseListener(p, p);
			p.add(layer("layer"));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 12, 34, 0, false));
			paint(p);
			// The move at (12, 34) is handed to layers at the next paint.
			assertEquals(new Point(12, 34), _told);
		});
	}

	@Test
	public void layersPaintInOrderAndTooltipsAskTheContent() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			p.add(layer("b"));
			p.add(layer("a"));
			paint(p);
			assertEquals(Arrays.asList("b", "a"), _painted);
			MouseEvent e = new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 5, 6, 0, false);
			assertNull(p.getToolTipText(e));
			p.setPanZoomContentToolTip((ev, canvas, origin, size) -> ev.getX() + " " + canvas.width + " " + size.width);
			// The provider gets the event x (5), the canvas width (200) and the nominal content
			// width (400).
			assertEquals("5 200 400", p.getToolTipText(e));
		});
	}

	@Test
	public void panelIsRegisteredWithTheToolTipManager() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			assertTrue(Arrays.asList(p.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
		});
	}

	@Test
	public void panIsLimitedAndScrollBarsNeedLargerContent() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel big = panel(200, 400);
			// The 400 content on a 200 canvas is held between -300 and 100 on each axis, so 500
			// becomes 100 and -1000 becomes -300.
			big.setPan(500, -1000);
			assertEquals(100, big.getPanZoomModel().getPanX(), 0);
			assertEquals(-300, big.getPanZoomModel().getPanY(), 0);
			assertTrue(big._sbH.isEnabled());
			// Content smaller than the canvas is centred.
			PanZoomGraphicsPanel small = panel(200, 100);
			// When content is smaller than the canvas, any pan is replaced by the centring offset
			// (200 - 100) / 2 = 50, and both scroll bars are disabled.
			small.setPan(-70, 90);
			assertEquals(50, small.getPanZoomModel().getPanX(), 0);
			assertEquals(50, small.getPanZoomModel().getPanY(), 0);
			assertFalse(small._sbH.isEnabled());
			assertFalse(small._sbV.isEnabled());
		});
	}

	@Test
	public void imageToScreenAndBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			p.getPanZoomModel().setLevel(2);
			p.setPan(-50, -20);
			Point2D s = p.getImage2ScreenTx().transform(new Point2D.Double(10, 20), null);
			// Level 2 with the default factor gives scale 1.21, so image (10, 20) maps to pan plus
			// 1.21 times the point.
			assertEquals(-50 + 10 * 1.21, s.getX(), 1e-9);
			assertEquals(-20 + 20 * 1.21, s.getY(), 1e-9);
			// The inverse transform must return the original image point.
			Point2D back = p.getScreen2ImageTx().transform(s, null);
			assertEquals(10, back.getX(), 1e-9);
			assertEquals(20, back.getY(), 1e-9);
		});
	}
}
