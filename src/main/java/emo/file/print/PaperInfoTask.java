/*
 * Wraps the native query for all paper information of one printer in a Callable, so it can run on
 * another thread; the printer name is fixed at construction.
 */
package emo.file.print;

import emo.enative.ENativeMethods;

import java.util.concurrent.Callable;

class PaperInfoTask implements Callable {
    private String printerName;

    public PaperInfoTask(String value) {
        this.printerName = value;
    }

    @Override
    public String[] call() throws Exception {
        return ENativeMethods.getPaperAllInfo(this.printerName);
    }
}
