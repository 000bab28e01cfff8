/*
 * Runs for the owning sorter panel: refreshes the selection flag from its settings and turns
 * exporting off, then either sets the viewport editor to mode 4 and syncs selection to the model,
 * or only refreshes the chart editor if it is busy.
 */
package app.slide.view;

import app.shape.draw.ShapeUtil;
import app.transition.PageRenderer;

class AfterActionTask implements Runnable {
	final SlideSorterPanel2 owner;
	
    AfterActionTask(SlideSorterPanel2 owner) {
		this.owner = owner;
    }
	
    @Override
    public void run() {
		ShapeUtil.refreshSelectionFlag(this.owner.settings);
		ShapeUtil.setExporting(false);
		SlideEditorPanel editorPanel = this.owner.model.getViewport();
		PageRenderer chartEditor = editorPanel.getChartEditor();
		if (chartEditor == null || !chartEditor.isBusy()) {
			editorPanel.setCurrentMode(4);
			this.owner.syncSelectionToModel();
		} else {
			chartEditor.refresh();
		}
    }
}
