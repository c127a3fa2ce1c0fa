package au.com.beltevio.util;

/**
 * A convenience class meant to be used via anonymous class declaration to time a block of code.<br/>
 * Note that the output is in ms, and the report is printed to the standard output.<br/>
 * Usage:
 * <pre>
 * {@code
 * // Additional parameters can be defined...
 * long timedTime = new ScopeTimer()
 * {
 *   public void body()
 *   {
 *     System.out.println(ret);
 *   }
 * }.run("Time: ");
 * }
 * </pre>
 */
public abstract class ScopeTimer
{
    public abstract void body();

    public final long run(String message)
    {
        long t = System.nanoTime();
        body();
        t = System.nanoTime() - t;
        System.out.println(message + (t / 1e6) + " ms");
        // Returns whole milliseconds; for example, 2,500,000 ns prints as 2.5 ms and returns 2.
        return t / 1000000;
    }
}
