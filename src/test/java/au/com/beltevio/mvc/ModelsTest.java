/*
 * Unit tests for the property-change models. The shared listener appends every event it hears to
 * _heard, and names() reduces that record to property names, so each test can assert the exact
 * order and number of announcements. The tests cover per-property and model-wide listeners,
 * forwarding from one model to another, copying of mouse positions, suppression of unchanged pan
 * values, and the discrete zoom scale.
 */
package au.com.beltevio.mvc;

import static org.junit.Assert.*;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModelsTest {

	/**
	 * JUnit builds a new test object for each test method, so every test starts with an empty
	 * record.
	 */
	final List<PropertyChangeEvent> _heard = new ArrayList<PropertyChangeEvent>();
	final PropertyChangeListener _listener = e -> _heard.add(e);

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (PropertyChangeEvent e : _heard)
			names.add(e.getPropertyName());
		return names;
	}

	@Test
	public void listenersHearTheirPropertyOnceThenModelChanged() {
		PropertyChangeModel m = new PropertyChangeModel();
		m.addListener("p", _listener);
		// The listener is registered twice for "p", yet only one "p" appears in the asserted list,
		// so a duplicate registration is not delivered twice.
		m.addListener("p", _listener);
		m.addModelChangeListener(_listener);
		m.fire("p", 1, 2);
		// No listener is registered for "other", so only the model-change listener hears it, which
		// gives the second "model-changed".
		m.fire("other", 1, 2);
		assertEquals(Arrays.asList("p", "model-changed", "model-changed"), names());
		m.removeListener("p", _listener);
		m.fire("p", 2, 3);
		// After removal, firing "p" adds only its model-changed event, so the count goes from 3 to
		// 4.
		assertEquals(4, _heard.size());
	}

	@Test
	public void forwardedEventsKeepTheirSource() {
		PropertyChangeModel source = new PropertyChangeModel();
		PropertyChangeModel forwarder = new PropertyChangeModel();
		// The forwarder is registered as a model-wide listener of source and passes source's
		// events on to its own listeners.
		source.addListener(forwarder);
		forwarder.addListener(_listener);
		forwarder.addListener(_listener);
		source.fire("p", 1, 2);
		// The forwarded p, the forwarder's own model-changed, then the source's model-changed.
		assertEquals(Arrays.asList("p", "model-changed", "model-changed"), names());
		assertSame(source, _heard.get(0).getSource());
		assertSame(forwarder, _heard.get(1).getSource());
	}

	@Test
	public void mousePositionIsCopiedAndAnnounced() {
		MousePositionModel m = new MousePositionModel();
		m.addListener(MousePositionModel.EVT_POSITION_CHANGED, _listener);
		Point p = new Point(3, 4);
		m.setPosition(p);
		// Changing the caller's point after the set must not reach the model, which shows that the
		// model stores its own copy.
		p.x = 9;
		assertEquals(new Point(3, 4), m._p);
		assertEquals(Arrays.asList("position-changed"), names());
	}

	@Test
	public void panChangesAreAnnouncedOnceWithOldAndNewValues() {
		PanZoomModel m = new PanZoomModel();
		m.addListener(PanZoomModel.EVT_PAN_CHANGED, _listener);
		m.setPan(1, 2);
		m.setPan(1, 2);
		m.getPan().x = 7;
		assertEquals(1, m.getPanX(), 0);
		assertEquals(1, _heard.size());
		// The old value is the default pan of (0, 0).
		assertEquals(0.0, ((java.awt.geom.Point2D) _heard.get(0).getOldValue()).getX(), 0);
		assertEquals(2.0, ((java.awt.geom.Point2D) _heard.get(0).getNewValue()).getY(), 0);
	}

	@Test
	public void scaleIsFactorToTheLevelAndReturnsToOne() {
		DiscreteScalingModel m = new DiscreteScalingModel();
		assertEquals(DiscreteScalingModel.scale(1.1, m.getLevel()), m.getScale(), 1e-12);
		m.incrementLevel();
		// One increment gives 1.1, so the scale is factor^level starting from level 0; two
		// decrements then reach level -1, which is 1/1.1, and with factor 2 it becomes 0.5.
		assertEquals(1.1, m.getScale(), 1e-12);
		m.decrementLevel();
		m.decrementLevel();
		assertEquals(1 / 1.1, m.getScale(), 1e-12);
		m.setFactor(2);
		assertEquals(0.5, m.getScale(), 1e-12);
	}
}
