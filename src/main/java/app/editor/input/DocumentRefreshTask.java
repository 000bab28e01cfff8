package app.editor.input;

import g.a9.view.DocumentPanel;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;

/**
 * Refreshes the chart layout, source, element and style buttons for the owning panel's editor, in
 * that order.
 */
public class DocumentRefreshTask implements Runnable {
    final DocumentPanel owner;

    public DocumentRefreshTask(DocumentPanel documentPanel) {
        owner = documentPanel;
    }

    @Override
    public void run() {
        LayoutOptionsButton.refreshPopup(owner.editor);
        ChartSourceButton.refreshPage(
                owner.editor);
        ChartElementButton.refreshPage(
                owner.editor);
        ChartStyleButton.tryShow(
                owner.editor);
    }
}
