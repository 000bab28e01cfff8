/*
 * Checks BufferPool, which lends byte arrays of an exact length, hands a released array out again,
 * and gives a new array when every one of that length is out.
 */
package app.dalsavia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Reusing byte buffers of a given length for file reading. */
class BufferPoolTest {

	@Test
	void releasedBufferIsLentAgainAndABusyLengthGetsAFreshOne() {
		byte[] a = BufferPool.acquire(4093);
		assertEquals(4093, a.length);
		byte[] b = BufferPool.acquire(4093);
		// While a is still out, a second request for the same length gets a different array.
		assertNotSame(a, b, "a is still out");
		BufferPool.release(b);
		BufferPool.release(a);
		assertSame(a, BufferPool.acquire(4093));
		BufferPool.release(a);
		// A negative length gives null.
		assertNull(BufferPool.acquire(-1));
	}

	@Test
	void keepsWorkingPastItsHundredLengths() {
		// This uses 150 distinct lengths, offset by 20000 so that they stay clear of the other
		// test's length. It checks that arrays still have the right size and are still reused.
		for (int len = 1; len <= 150; len++) {
			byte[] buf = BufferPool.acquire(len + 20_000);
			assertEquals(len + 20_000, buf.length);
			BufferPool.release(buf);
		}
		byte[] last = BufferPool.acquire(20_150);
		BufferPool.release(last);
		assertSame(last, BufferPool.acquire(20_150));
	}
}
