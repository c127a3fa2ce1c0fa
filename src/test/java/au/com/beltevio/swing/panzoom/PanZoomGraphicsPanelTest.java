package au.com.beltevio.swing.panzoom;

import static org.junit.Assert.*;

import au.com.beltevio.mvc.PanZoomModel;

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
}
