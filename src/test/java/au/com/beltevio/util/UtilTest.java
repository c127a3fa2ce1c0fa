package au.com.beltevio.util;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class UtilTest {

	@Before
	public void register() {
		Arguments._arguments.clear();
		Arguments.add(true, "-n", Argument.ARG_TYPE_INTEGER, null);
	}

	@Test
	public void typedArgumentGivenLastWithoutValueIsAnError() {
		assertEquals("Missing value for argument: -n", Arguments.parse(new String[] {"-n"}));
	}

	@Test
	public void scopeTimerReturnsMilliseconds() {
		long ms = new ScopeTimer() {
			public void body() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}.run("Time: ");
		assertTrue(ms >= 50 && ms < 5000);
	}
}
