/*
 * Runnable that brings the chart editor for its document to the front; the document must be a
 * ChartObject or run throws ClassCastException.
 */
package app.barcode;

import app.chart.data.ChartObject;
import game.commonkit.ChartUtils;

class DocumentCloseTask implements Runnable{

    final SolidObjectModel owner;
    private final Object document;
    DocumentCloseTask(final SolidObjectModel owner,final Object document) {
        this.owner = owner;
        this.document = document;
    }

    @Override
    public void run() {
        ChartUtils.bringChartEditorToFront((ChartObject) document);
    }

}
