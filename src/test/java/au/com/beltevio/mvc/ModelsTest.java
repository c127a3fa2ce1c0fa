package au.com.beltevio.mvc;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModelsTest {

	@Test
	public void scaleIsFactorToTheLevelAndReturnsToOne() {
		DiscreteScalingModel m = new DiscreteScalingModel();
		assertEquals(DiscreteScalingModel.scale(1.1, m.getLevel()), m.getScale(), 1e-12);
		m.incrementLevel();
		assertEquals(1.1, m.getScale(), 1e-12);
		m.decrementLevel();
		m.decrementLevel();
		assertEquals(1 / 1.1, m.getScale(), 1e-12);
		m.setFactor(2);
		assertEquals(0.5, m.getScale(), 1e-12);
	}
}
