package emo.chart.control;

import game.commonkit.CommonKit;
import app.chart.edit.ChartEditAction;
import app.dropdown.FormulaBar;
import emo.system.AppContext2;

import java.util.Vector;

/**
 * The name of the chart element that a chart control has selected, as the name box, the status
 * text and the element list of the chart pane show it. An element is given by the control's edit
 * mode (getFillMode) and its key (getHandleSize): for series, points, data labels and trend lines
 * the key packs the series number plus one in its high 16 bits and the point or trend line number
 * plus one in its low 16 bits; for the up/down bars, high-low lines and drop lines key -58 is the
 * first and any other key the second. The names are those the chart pane's element list selects
 * by (app.fill2.ChartOptionsPanel). The chart commands also make their undo edit and lay the
 * chart out again through it.
 */
public final class ChartEditUtil {

	private static final String CHART_AREA = "\u56fe\u8868\u533a";

	/** Longer series labels are cut to this length and "..." in trend line names. */
	private static final int MAX_LABEL = 50;

	/** The name of the element in the given mode and key of the chart. */
	public static String getElementName(ChartControl chart, int mode, int key) {
		AuxHandleSet aux = chart.getAuxHandles();
		AxisDescriptor axis;
		int series = (key >> 16) - 1;
		switch (mode) {
		case 1:
			return "\u7ed8\u56fe\u533a";
		case 2:
			return "\u56fe\u4f8b";
		case 3:
			return "\u56fe\u4f8b\u9879";
		case 4:
			return "\u56fe\u4f8b\u9879\u6807\u793a";
		case 5:
			return isValueAxis(aux.getAxis(0)) ? "\u6570\u503c (Y) \u8f74" : "\u6570\u503c\u8f74";
		case 6:
			axis = aux.getCategoryAxis(0);
			if (isValueAxis(axis)) {
				return "\u6570\u503c (X) \u8f74";
			}
			return axis != null && axis.isReversed() ? "\u5206\u7c7b\u6807\u5fd7" : "\u5206\u7c7b\u8f74";
		case 7:
			return "\u56fe\u8868\u6807\u9898";
		case 8:
			return isValueAxis(aux.getAxis(0)) ? "\u6570\u503c (Y) \u8f74\u6807\u9898" : "\u6570\u503c\u8f74\u6807\u9898";
		case 9:
			return isValueAxis(aux.getCategoryAxis(0)) ? "\u6570\u503c (X) \u8f74\u6807\u9898" : "\u5206\u7c7b\u8f74\u6807\u9898";
		case 10:
			return "Y\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf";
		case 11:
			return "X\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf";
		case 12:
			return "\u6570\u636e\u8868";
		case 13:
			return "\u7cfb\u5217 " + chart.getSeriesLabel(series, 1);
		case 14:
			return "\u7cfb\u5217 " + chart.getSeriesLabel(series, 1) + " \u5f15\u7528 " + (key & 0xFFFF);
		case 15:
			return "\u6570\u503c (X) \u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7";
		case 16:
			return isValueAxis(aux.getAxis(0)) ? "\u6570\u503c (Y) \u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7"
					: "\u6570\u503c\u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7";
		case 17:
			return chart.getSeriesLabel(series, 3, true) + " \u6570\u636e\u6807\u7b7e";
		case 19:
			return isValueAxis(aux.getAxis(1)) ? "\u6b21\u6570\u503c (Y) \u8f74" : "\u6b21\u6570\u503c\u8f74";
		case 20:
			axis = aux.getCategoryAxis(1);
			return axis != null && axis.getMode() == 1 ? "\u6b21\u6570\u503c (X) \u8f74" : "\u6b21\u5206\u7c7b\u8f74";
		case 21:
			return trendLineName(chart, key);
		case 23:
			return "\u6b21\u6570\u503c\u8f74\u6807\u9898";
		case 24:
			return "\u6b21\u6570\u503c (X) \u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7";
		case 25:
			return isValueAxis(aux.getAxis(1)) ? "\u6b21\u6570\u503c (Y) \u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7"
					: "\u6b21\u6570\u503c\u8f74 \u663e\u793a\u5355\u4f4d\u6807\u5fd7";
		case 26:
			return pair("\u4e0a\u6da8\u67f1\u7ebf", key);
		case 27:
			return pair("\u4e0b\u8dcc\u67f1\u7ebf", key);
		case 30:
			return "Y\u8f74\u6b21\u8981\u7f51\u683c\u7ebf";
		case 31:
			return "X\u8f74\u6b21\u8981\u7f51\u683c\u7ebf";
		case 32:
			return trendLineName(chart, key) + " \u516c\u5f0f";
		case 33:
			return "\u7cfb\u5217\u8f74";
		case 34:
			return "\u7cfb\u5217\u8f74\u6807\u9898";
		case 35:
			return "\u7cfb\u5217\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf";
		case 36:
			return "\u7cfb\u5217\u8f74\u6b21\u8981\u7f51\u683c\u7ebf";
		case 37:
			return "\u57fa\u5e95";
		case 38:
			return "\u80cc\u666f\u5899";
		case 39:
			return "\u4fa7\u9762\u5899";
		case 40:
			return "\u80cc\u9762\u5899";
		case 41:
			return pair("\u9ad8\u4f4e\u70b9\u8fde\u7ebf", key);
		case 44:
			return pair("\u5782\u76f4\u7ebf", key);
		case 45:
			return "\u6b21Y\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf";
		case 46:
			return "\u6b21X\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf";
		case 47:
			return "\u6b21Y\u8f74\u6b21\u8981\u7f51\u683c\u7ebf";
		case 48:
			return "\u6b21X\u8f74\u6b21\u8981\u7f51\u683c\u7ebf";
		default:
			return CHART_AREA;
		}
	}

	/**
	 * Whether the axis is named as a value axis with its direction, "(X)" or "(Y)", as the chart
	 * tooltips name it (ChartAccess): the descriptor's isHidden flag tells.
	 */
	private static boolean isValueAxis(AxisDescriptor axis) {
		return axis != null && axis.isHidden();
	}

	private static String pair(String name, int key) {
		return name + (key == -58 ? " 1" : " 2");
	}

	private static String trendLineName(ChartControl chart, int key) {
		String label = chart.getSeriesLabel((key >> 16) - 1, 3, true);
		if (label.length() > MAX_LABEL) {
			label = label.substring(0, MAX_LABEL).concat("...");
		}
		return label + " \u8d8b\u52bf\u7ebf " + (key & 0xFFFF);
	}

	/**
	 * The names of the chart's elements, as the element list of the chart pane offers them: the
	 * chart area, the elements of modes 1 to 9 that the chart holds (the ones its arrow keys step
	 * through) and then each series.
	 */
	public static Vector<String> getElementNames(ChartControl chart) {
		Vector<String> names = new Vector<String>();
		names.add(CHART_AREA);
		for (int mode = 1; mode <= 9; mode++) {
			if (chart.hasItem(mode)) {
				names.add(getElementName(chart, mode, 0));
			}
		}
		int seriesCount = CommonKit.getSeriesCount(chart.document, chart.chartIndex);
		for (int series = 0; series < seriesCount; series++) {
			names.add(getElementName(chart, 13, (series + 1) << 16));
		}
		return names;
	}

	/**
	 * Shows the chart's selected element in the name box: the application's formula bar is
	 * refreshed, and it reads the element's name from the chart (getSelectionName), the name the
	 * callers pass here.
	 */
	public static void showElementName(AppContext2 app, ChartControl chart, String name) {
		refreshNameBox(app);
	}

	public static void refreshNameBox(AppContext2 app) {
		if (app == null) {
			return;
		}
		Object bar = AppContext2.getFormulaBar();
		if (bar instanceof FormulaBar) {
			((FormulaBar) bar).setCommand(0);
		}
	}

	public static void showMessage(AppContext2 app, String name) {
		showElementName(app, null, name);
	}

	public static void showSurface(AppContext2 app, ChartControl chart, String name, boolean keep) {
		showElementName(app, chart, name);
	}

	public static void selectElement(AppContext2 app, ChartControl chart, String name, boolean keep) {
		showElementName(app, chart, name);
	}

	/** Shows the element name in the name box of the application that holds the chart. */
	public static void setEditLabel(ChartControl chart, String name) {
		showElementName(chart.getAppContext(), chart, name);
	}

	public static void apply(ChartControl chart, String name) {
		showElementName(chart.getAppContext(), chart, name);
	}

	/**
	 * Brings the name box back to the chart's selection after a text edit of one of its elements
	 * ended or was dropped.
	 */
	public static void finishEdit(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	public static void clearEditor(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	public static void clearEditState(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	public static void restoreEditState(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	/** Shows the selection in the name box when no chart element (or no chart) is selected. */
	public static void applyDefault(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	public static void showRightPanel(AppContext2 app, ChartControl chart) {
		refreshNameBox(app);
	}

	/** An undoable edit of the chart's own attribute row, made before the chart is changed. */
	public static ChartEditAction createUndoEdit(ChartControl chart) {
		return ChartActions.createEditAction(chart);
	}

	/** Lays the chart out again after its elements changed, and draws it. */
	public static void refreshLayout(ChartControl chart) {
		chart.pack();
		chart.repaint();
	}
}
