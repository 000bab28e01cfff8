package emo.chart.control;

import app.chart.edit.ChartEditAction;
import sheet.edit.Command;

/**
 * Makes the undoable edits of a chart being formatted. An edit is made before the change: it
 * copies the chart's attribute rows, and undo puts the copy back. The many names the format
 * panels use for it make one kind of edit, with or without the linked charts redrawn with it and
 * over the given chart rows or the chart's own.
 */
public final class ChartActions {

	private ChartActions() {
	}

	/**
	 * An edit of the given chart rows of the chart's document.
	 *
	 * @param propagate whether the charts linked to this one are redrawn on undo and redo
	 */
	public static ChartEditAction createEditAction(ChartControl chart, boolean propagate, int[] pointers) {
		return new ChartEditAction(chart.document, chart.document, pointers, chart.getFillMode(),
				chart.getHandleSize(), chart.getSolidObject(), propagate);
	}

	/** An edit of the chart's own row, redrawing the charts linked to it. */
	public static ChartEditAction createEditAction(ChartControl chart) {
		return createEditActionWith(chart, true);
	}

	public static ChartEditAction createEditActionWith(ChartControl chart, boolean propagate) {
		return createEditAction(chart, propagate, new int[] {chart.chartIndex});
	}

}
