/*
 * Runs ScheduledTask with short real delays and watches its worker thread from the test thread
 * through latches and atomic counters. The first test expects a one-shot Runnable to run once and
 * no earlier than its delay; the second expects a repeating ActionListener to stop once cancelled.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The application's timer: one-shot and repeating tasks run on its worker thread, and can be cancelled. */
class ScheduledTaskTest {

	@Test
	void oneShotRunnableRunsOnceAfterItsDelay() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		AtomicInteger count = new AtomicInteger();
		long start = System.currentTimeMillis();
		ScheduledTask.schedule(0, 80, (Runnable) () -> {
			count.incrementAndGet();
			ran.countDown();
		}, 1);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// 70 rather than 80 gives 10 ms of slack for clock granularity.
		assertTrue(System.currentTimeMillis() - start >= 70, "not before its delay");
		// The extra wait gives a second, unwanted run time to show up in the count.
		Thread.sleep(150);
		assertEquals(1, count.get());
	}

	@Test
	void repeatingListenerRunsUntilCancelled() throws Exception {
		AtomicInteger count = new AtomicInteger();
		CountDownLatch thrice = new CountDownLatch(3);
		ScheduledTask task = ScheduledTask.schedule(20, 0, (ActionListener) e -> {
			count.incrementAndGet();
			thrice.countDown();
		}, 0);
		assertTrue(thrice.await(5, TimeUnit.SECONDS));
		task.cancel();
		// This pause lets any run already under way finish before the count is sampled.
		Thread.sleep(60);
		int after = count.get();
		Thread.sleep(150);
		assertEquals(after, count.get(), "no more runs after cancel");
	}
}
