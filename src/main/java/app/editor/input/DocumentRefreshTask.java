/*
 * Runnable that, for the panel's main editor, refreshes the layout options popup, then the chart
 * source and chart element pages, and finally lets the chart style button try to show itself. The
 * editor is fetched again for each call.
 */
package app.editor.input;

import g.a9.view.DocumentPanel;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;

public class DocumentRefreshTask implements Runnable {
    final DocumentPanel owner;

    public DocumentRefreshTask(DocumentPanel documentPanel) {
        owner = documentPanel;
    }

    @Override
    public void run() {
        LayoutOptionsButton.refreshPopup(owner.getMainEditor());
        ChartSourceButton.refreshPage(
                owner.getMainEditor());
        ChartElementButton.refreshPage(
                owner.getMainEditor());
        ChartStyleButton.tryShow(
                owner.getMainEditor());
    }
}
