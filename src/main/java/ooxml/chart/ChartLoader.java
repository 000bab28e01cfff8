/*
 * Loads the chart parts of a document in parallel on a fixed thread pool. loadCharts picks each
 * part whose content type is the DrawingML chart type, builds a ChartDocument for it, stores it
 * under its file name and submits it; loadChart does the same for one given path. A static counter
 * raised per chart by loadCharts is polled by ChartTaskRunner, which for two document types waits
 * for it to reach zero, submits every stored chart again and then shuts the pool down. In the
 * other cases loadCharts shuts the pool down right after submitting. getChart and removeChart find
 * charts by the same file-name key.
 */
package ooxml.chart;

import app.office.ooxml.DrawingContext;
import app.sheet.filter3.PartContext;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定义加载图表文档的多线程工具类
 * 在一个 DocumentContext 中，可以同时加载多个图表部件
 */
public class ChartLoader {

    /**
     * With one processor, loadCharts and loadChart do nothing; otherwise the pool gets one more
     * thread than there are processors, e.g. 4 processors give 5 threads, so a ChartTaskRunner
     * spinning in one thread still leaves 4 for loading.
     */
    private int threadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Keys are file names only, the part after the last '/', kept in insertion order; two charts
     * with the same file name in different folders share one key, and the later one replaces the
     * earlier.
     */
    LinkedHashMap chartTasks;
    ExecutorService executor;

    /**
     * Static, so one counter is shared by every ChartLoader; volatile, so the loop in
     * ChartTaskRunner sees changes made under the lock of updateActiveCount.
     */
    static volatile int activeCount = 0; // count of charts still loading

    /**
     * 加载文档中所有的图表部件，resources 为 PartContext 时一并传给各图表文档
     */
    public void loadCharts(DrawingContext docContext, Object resources) {
        if (threadCount == 1 || docContext == null) { //single processor: no parallel loading
            return;
        }
        // Once a pool exists, whether from an earlier loadCharts or from loadChart, this call does
        // nothing; release sets the field back to null.
        if (executor != null) {//loading already started
            return;
        }
        //types 记录了各部件的内容类型
        Vector types = docContext.contentTypes.getAltValues();
        //ppNames 记录了各部件的路径
        Vector ppNames = docContext.contentTypes.getAltKeys();
        // Without a content-type list no pool is created, so a later call can still start loading.
        if (types != null) {
            chartTasks = new LinkedHashMap();
            executor = Executors.newFixedThreadPool(threadCount + 1);
            ChartDocument chartDoc = null;
            String cls = "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
            int size = types.size();
            for (int i = 0; i < size; i++) {
                // types and ppNames are read as parallel lists: the content type at i belongs to
                // the part path at i.
                if (cls.equals(types.get(i))) {
                    String path = (String) ppNames.get(i);
                    // The full file name joins extractDir and the part path, with platform
                    // separators turned into '/'.
                    String name = docContext.extractDir.concat(path)

                                            .replace(File.separatorChar, '/');
                    // The map key is the file name: word/charts/chart1.xml becomes chart1.xml,
                    // while a path whose only '/' is at position 0 keeps its leading slash.
                    int idx = path.lastIndexOf('/');
                    if (idx > 0) {
                        path = path.substring(idx + 1);
                    }
                    if (resources instanceof PartContext) {
                        chartDoc = new ChartDocument(docContext, (PartContext) resources, name);
                    } else {
                        chartDoc = new ChartDocument(docContext, name);
                    }
                    try {
                        // The counter is raised before submitting and stays raised if submit
                        // throws, since the catch below only prints the trace.
                        updateActiveCount(true);
                        chartTasks.put(path, chartDoc);
                        executor.submit(chartDoc);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }

            //for these document types, run all charts again once every chart has been loaded
            if (chartTasks.size() > 0 &&
                (docContext.docType == 29 || docContext.docType == 28)) {
                // ChartTaskRunner busy-waits in a pool thread until the counter reaches zero,
                // submits every chart again in map order and then shuts the pool down; in every
                // other case the pool is shut down at once, which still lets the charts already
                // submitted run.
                executor.submit(new ChartTaskRunner(this));
            } else
                executor.shutdown();
        }
    }

    public void loadChart(DrawingContext docContext, String path) {
        // Unlike loadCharts, the path is used as given without extractDir, the shared counter is
        // not raised, and the pool is left running for further calls.
        if (path == null || threadCount == 1) {
            return;
        }
        if (chartTasks == null) {
            chartTasks = new LinkedHashMap();
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount + 1);
        }
        ChartDocument chartDoc = null;
        int idx = path.lastIndexOf("/");
        if (idx > 0) {
            String key = path.substring(idx + 1);
            String name = path.replace(File.separatorChar, '/');
            // Only file names starting with chart are loaded; a path with no '/' after position 0
            // is ignored.
            if (key.startsWith("chart")) {
                chartDoc = new ChartDocument(docContext, name);
                try {
                    chartTasks.put(key, chartDoc);
                    executor.submit(chartDoc);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    }

    public ChartDocument getChart(String path) {
        ChartDocument chartDoc = null;
        if (chartTasks != null) {
            int idx = path.lastIndexOf("/");
            // A path with no '/' past position 0 finds nothing: getChart("/chart1.xml") returns
            // null even though loadCharts stored such a part under exactly that key.
            if (idx > 0) {

                String key = path.substring(idx + 1);
                //get chart matching the specified key
                chartDoc = (ChartDocument) chartTasks.get(key);
            }
        }
        return chartDoc;
    }

    public void removeChart(String path) {
        //remove a specific Chart
        if (chartTasks != null) {
            int idx = path.lastIndexOf("/");
            if (idx > 0) {
                String key = path.substring(idx + 1);
                if (chartTasks.get(key) != null) {
                    chartTasks.remove(key);
                }
            }
        }
    }

    /**
     * Synchronized on the class, so updates from different threads and loaders are not lost;
     * within this class only loadCharts calls it, and only to increase the count.
     */
    public synchronized static void updateActiveCount(boolean increase) {
        if (increase) {
            activeCount++;
        } else {
            activeCount--;
        }
    }

    public void release() {
        if (chartTasks != null) {
            chartTasks.clear();
            chartTasks = null;
        }
        // Drops the pool reference without shutting the pool down, so submitted charts keep
        // running; with executor null again, loadCharts may start a new pool.
        executor = null;
    }

    /**
     * color palette
     */
    protected static int[] palette = new int[]{
            6381921,
            11776947,
            8487297,
            5263440,
            9803157,
            5592405,
            10395294,
            7500402,
            4605510,
            8618883,
            12698049,
            10132122,
            13158600,
            11184810,
            9671571,
            11908533,
            5197647,
            9671571,
            6974058,
            4210752,
            8026746,
            11842740,
            6381921,
            11842740,
            8487297,
            5263440,
            9803157,
            14342874,
            11513775,
            13816530,
            12237498,
            11184810,
            12829635,
            4934475,
            9211020,
            6579300,
            4013373,
            7631988,
            11250603,
            5921370,
            10987431,
            7895160,
            4868682,
            9145227,
            13421772,
            8882055,
            12632256,
            10197915,
            8289918,
            11119017,
            14737632,
            12237498,
            14145495,
            12829635,
            11974326,
            13355979,
            4671303,
            8816262,
            6316128,
            3815994,
            7303023,
            10790052,
            5592405,
            10395294,
            7500402,
            4605510,
            8618883,
            12698049,
            6381921,
            11776947,
            8487297,
            5263440,
            9803157,
            14342874,
            10132122,
            13158600,
            11184810,
            9671571,
            11908533,
            14935011,
            12632256,
            14342874,
            13158600,
            12369084,
            13619151
    };
}
