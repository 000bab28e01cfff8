package ooxml.chart;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

//waits until all charts have been loaded, then submits the chart tasks again
class ChartTaskRunner implements Runnable {

    /**
     * The loader whose task map and executor this runner resubmits to.
     */
    final ChartLoader loader;

    ChartTaskRunner(ChartLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Busy-waits on the shared counter without sleeping, holding one pool thread until every
        // chart decrements it; if a chart never decrements, this loop never ends.
        while (true) {
            if (ChartLoader.activeCount == 0) {  //check if all charts have been loaded
                break;
            }
        }
        // Resubmits every chart task in the order they were added, then shuts the pool so no more
        // tasks are accepted.
        for (Map.Entry entry : (Set<Map.Entry>) this.loader.chartTasks.entrySet()) {
            this.loader.executor.submit((Callable) entry.getValue());
        }
        this.loader.executor.shutdown();
    }
}
