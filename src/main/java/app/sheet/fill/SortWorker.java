package app.sheet.fill;

import java.util.concurrent.CountDownLatch;

/**
 * Thread that sorts array[lo, hi) with TimSort and then counts the latch down, so that
 * TimSort.sortParallel can merge both halves once each worker is done.
 */
class SortWorker extends Thread {
    private final CountDownLatch latch;
    private final int[] array;
    private final int lo;
    private final int hi;
    private final IntCombiner combiner;

    SortWorker(CountDownLatch latch, int[] array, int lo, int hi, IntCombiner combiner) {
        this.latch = latch;
        this.array = array;
        this.lo = lo;
        this.hi = hi;
        this.combiner = combiner;
    }

    @Override
    public void run() {
        try {
            TimSort.sortRange(this.array, this.lo, this.hi, this.combiner);
        }
        finally {
            this.latch.countDown();
        }
    }
}
