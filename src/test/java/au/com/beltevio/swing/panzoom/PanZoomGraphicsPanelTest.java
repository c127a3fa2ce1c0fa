package au.com.beltevio.swing.panzoom;

import static org.junit.Assert.*;

import au.com.beltevio.mvc.PanZoomModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Runs on the event dispatch thread, where the panel's component events are delivered. */
public class PanZoomGraphicsPanelTest {

	static PanZoomGraphicsPanel panel(int canvas, int nominal) {
		PanZoomGraphicsPanel p = new PanZoomGraphicsPanel(true);
		p.setSize(canvas, canvas);
		p.setNominalSize(nominal, nominal);
		return p;
	}

	@Test
	public void zoomAndPanReachTheModel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			PanZoomModel pzm = p.getPanZoomModel();
			p.addPan(-10, -5);
			assertEquals(-10, pzm.getPanX(), 0);
			assertEquals(-5, pzm.getPanY(), 0);
			int level = pzm.getLevel();
			p.addZoom(1);
			assertEquals(level + 1, pzm.getLevel());
			assertEquals(pzm.scale(level + 1), pzm.getScale(), 1e-9);
		});
	}

	@Test
	public void mouseMovesReachThePaintedLayers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			PanZoomGraphicsPanel p = panel(200, 400);
			new PanZoomMouseListener(p, p);
			Point[] told = new Point[1];
			p.add(new PanZoomGraphicsLayer() {
				public String getName() {
					return "layer";
				}

				public void paint(Graphics2D g, PanZoomModel pzm, Point mousePosition, java.awt.Dimension canvasSize, Point contentOrigin, java.awt.Dimension contentSize) {
					told[0] = new Point(mousePosition);
				}
			});
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 12, 34, 0, false));
			p.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
			assertEquals(new Point(12, 34), told[0]);
		});
	}
}
