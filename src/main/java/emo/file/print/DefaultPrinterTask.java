/*
 * Returns the native layer's default-printer string from a Callable, so the query can run on
 * another thread.
 */
package emo.file.print;

import emo.enative.ENativeMethods;

import java.util.concurrent.Callable;

class DefaultPrinterTask implements Callable {
    @Override
    public String call() throws Exception {
        return ENativeMethods.getDefaultPrinter();
    }
}
