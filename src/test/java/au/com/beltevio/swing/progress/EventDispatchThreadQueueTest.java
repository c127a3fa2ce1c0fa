/*
 * Tests of EventDispatchThreadQueue. Jobs queued with start run their work one after another in
 * queue order. A job whose id is already queued is dropped. A job queued just as the previous one
 * completes must still run. Latches let the test hold jobs back and wait for them to finish.
 */
package au.com.beltevio.swing.progress;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventDispatchThreadQueueTest {

	final List<String> _ran = new Vector<String>();
	/**
	 * _release keeps each job's work waiting until all three jobs are queued; _done expects
	 * exactly the two jobs that should run.
	 */
	final CountDownLatch _release = new CountDownLatch(1);
	final CountDownLatch _done = new CountDownLatch(2);

	EventDispatchThreadProgress job(String id, String name) {
		return new EventDispatchThreadProgress(id) {
			protected void work() {
				try {
					_release.await();
				} catch (InterruptedException e) {
				}
				_ran.add(name);
				setProgress(100);
				_done.countDown();
			}
		};
	}

	@Test
	public void jobsRunInOrderAndARepeatedIdIsDropped() throws Exception {
		EventDispatchThreadProgress second = job("b", "second");
		SwingUtilities.invokeAndWait(() -> {
			EventDispatchThreadQueue.start(job("a", "first"));
			EventDispatchThreadQueue.start(second);
			// The id "b" is still queued, so this job is dropped and "repeat" never appears in
			// _ran.
			EventDispatchThreadQueue.start(job("b", "repeat"));
		});
		_release.countDown();
		assertTrue(_done.await(10, TimeUnit.SECONDS));
		// Long enough for a wrongly queued repeat to run, and for the bar to take the progress.
		Thread.sleep(500);
		assertEquals(Arrays.asList("first", "second"), _ran);
		assertTrue(second.isComplete());
		assertEquals(100, second.getValue());
	}

	@Test
	public void aJobQueuedAsTheLastOneEndsStillStarts() throws Exception {
		// Each second job is queued from this thread just as the dispatch thread sees the first end.
		for (int i = 0; i < 500; i++) {
			EventDispatchThreadProgress first = new EventDispatchThreadProgress("first" + i) {
				protected void work() {
				}
			};
			CountDownLatch started = new CountDownLatch(1);
			EventDispatchThreadQueue.start(first);
			// Spins until the first job completes, giving up after 5 seconds, to hit the moment
			// the queue finishes its last job.
			for (long end = System.nanoTime() + 5000000000L; !first.isComplete() && System.nanoTime() < end;)
				Thread.yield();
			EventDispatchThreadQueue.start(new EventDispatchThreadProgress("second" + i) {
				protected void work() {
					started.countDown();
				}
			});
			// Repeated 500 times because the race is only hit on some runs.
			assertTrue("job " + i, started.await(5, TimeUnit.SECONDS));
		}
	}
}
