/*
 * Tests of the static Arguments registry and of ScopeTimer. Each test registers arguments, parses
 * a token array and reads the typed values back; parse returns null on success or an error
 * message. The @Before method clears the registry first, so the tests do not see one another's
 * arguments.
 */
package au.com.beltevio.util;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class UtilTest {

	@Before
	public void register() {
		Arguments._arguments.clear();
		// -n is the one mandatory integer argument in every test.
		Arguments.add(true, "-n", Argument.ARG_TYPE_INTEGER, null);
	}

	@Test
	public void parsesTypedValuesAndDescribesOptionalArguments() {
		Arguments.add(false, "-name", Argument.ARG_TYPE_STRING, null);
		Arguments.add(false, "-scale", Argument.ARG_TYPE_FLOAT, null);
		Arguments.add(false, "-v", Argument.ARG_TYPE_NONE, null);
		// A typed argument takes the next token as its value, even one that names an argument.
		assertNull(Arguments.parse(new String[] {"-n", "5", "-name", "-v", "-scale", "2.5", "-v"}));
		assertEquals(5, Arguments.get("-n").getValue());
		assertEquals("-v", Arguments.get("-name").getValue());
		assertEquals(2.5f, Arguments.get("-scale").getValue());
		String description = Arguments.getDescription();
		assertTrue(description.startsWith("Arguments:\n"));
		// Mandatory arguments appear bare and optional ones in brackets; a float argument is shown
		// as REAL.
		for (String line : new String[] {"\n-n INTEGER\n", "\n[-name STRING]\n", "\n[-scale REAL]\n", "\n[-v]\n"})
			assertTrue(line, description.contains(line));
	}

	@Test
	public void leftOutArgumentsReadTheirDefaultAndGivenFlagsReadTrue() {
		Arguments.add(false, "-count", Argument.ARG_TYPE_INTEGER, "7");
		Arguments.add(false, "-scale", Argument.ARG_TYPE_FLOAT, "0.5");
		Arguments.add(false, "-v", Argument.ARG_TYPE_NONE, null);
		Arguments.add(false, "-q", Argument.ARG_TYPE_NONE, null);
		assertNull(Arguments.parse(new String[] {"-n", "1", "-v", "-scale", "2"}));
		// The default "7" for the left-out -count is parsed as an integer.
		assertEquals(7, Arguments.get("-count").getValue());
		assertEquals(2f, Arguments.get("-scale").getValue());
		assertEquals(Boolean.TRUE, Arguments.get("-v").getValue());
		// A flag that is not given and has no default reads null, not FALSE.
		assertNull(Arguments.get("-q").getValue());
	}

	@Test
	public void reportsEachBadArgument() {
		Arguments.add(false, "-r", Argument.ARG_TYPE_FLOAT, null);
		assertEquals("Unknown argument: -x", Arguments.parse(new String[] {"-x"}));
		assertEquals("Bad argument value: Invalid integer value.", Arguments.parse(new String[] {"-n", "five"}));
		assertEquals("Bad argument value: Invalid real number value.", Arguments.parse(new String[] {"-n", "1", "-r", "x"}));
		// A missing mandatory argument is reported when -n never appears.
		assertEquals("Missing argument: -n", Arguments.parse(new String[] {"-r", "1"}));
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
		// The upper bound is loose so that slow machines still pass.
		assertTrue(ms >= 50 && ms < 5000);
	}
}
