/*
 * Holds layout sizes as static final ints that are computed once, in declaration order, when the
 * class initialises; there are no methods and nothing to call in order. The values come from three
 * sources: some are passed through DPIAdjust here, some are taken from ui.LayoutMetrics, and the
 * resize pane's row tops are derived as ROW0 plus a multiple of ROW_STEP. The static member
 * classes group further sizes by the area that uses them, and many repeat a size already found
 * elsewhere as a field of their own.
 */
package ui;

import emo.ebeans.UIConstants;

/**
 * The sizes the chart dialogs and the format panes are laid out with, in pixels at the standard
 * screen density, scaled by UIConstants.DPIAdjust: the pane and its areas (options, lines, pie
 * options, placement), and the rows and spinners in them. Sizes the dialogs share with the others
 * are those of LayoutMetrics.
 */
public class ChartLayoutMetrics {

	/**
	 * The constructor is protected rather than private so that subclasses, such as the nested
	 * classes of UiMetrics, can extend this class and reach its static fields and member classes
	 * under their own names. Every field is static, so an instance carries no state.
	 */
	protected ChartLayoutMetrics() {
	}

	/** The resize pane's rows: the first row's top, and the step from one row to the next. */
	private static final int ROW0 = ui.LayoutMetrics.verticalGap;
	/**
	 * ROW0 and ROW_STEP must stay above the row tops that use them, because Java rejects a static
	 * initialiser that reads a later static field by its simple name. Row n's top is ROW0 + n *
	 * ROW_STEP, which is verticalGap * (n + 1) + rowHeight * n, so row 6 sits below seven gaps and
	 * six row heights.
	 */
	public static final int ROW_STEP = ui.LayoutMetrics.rowHeight + ui.LayoutMetrics.verticalGap;
	/** Left and top of the scroll pane of the attribute pane. */
	public static final int PANE_X = UIConstants.DPIAdjust(8);
	/**
	 * PANE_Y is equal to PANE_X only because both pass the same argument to DPIAdjust; they are
	 * separate fields, so changing one leaves the other as it was.
	 */
	public static final int PANE_Y = UIConstants.DPIAdjust(8);
	/** Left of the list of series. */
	public static final int LIST_X = UIConstants.DPIAdjust(10);
	/** Indent of the title of the axis choice in its group. */
	public static final int LABEL_X = UIConstants.DPIAdjust(4);
	/** Top of the first radio of the axis choice, under its title. */
	public static final int ROW_TOP = UIConstants.DPIAdjust(20);
	/**
	 * Size of a bar: the title bar of a section of the attribute pane, and the room the scroll bar
	 * beside the list of series takes.
	 */
	public static final int BAR_SIZE = UIConstants.DPIAdjust(20);
	/** Step from a title to the row under it, and the height of the row of buttons under the tabs. */
	public static final int LINE_STEP = UIConstants.DPIAdjust(30);

	/**
	 * baseX, leftX, topY and TITLE_TOP all pass 12 to DPIAdjust, but each is its own field and can
	 * be changed without moving the others.
	 */
	public static final int baseX = UIConstants.DPIAdjust(12);
	public static final int bodyHeight = UIConstants.DPIAdjust(120);
	public static final int buttonPadding = ui.LayoutMetrics.buttonPadding;
	/**
	 * The resize pane's row tops are, by row index: rotationY 3, scaleTitleY 4, scaleY 5,
	 * checkBoxY 6, dragBoxY 7, originalTitleY 8, originalY 9 and resetButtonY 10. No field here
	 * names rows 0 to 2.
	 */
	public static final int checkBoxY = ROW0 + 6 * ROW_STEP;
	public static final int checkOffset = UIConstants.DPIAdjust(8);
	/**
	 * A field read from ui.LayoutMetrics holds the int value that class has when this one
	 * initialises. Reading it makes LayoutMetrics initialise first if it has not already done so.
	 */
	public static final int checkSize = ui.LayoutMetrics.checkSize;
	public static final int COMBO_WIDTH = ui.LayoutMetrics.COMBO_WIDTH;
	/**
	 * COMBO_WIDTH and comboWidth are read from two different fields of LayoutMetrics, so they need
	 * not be equal; a caller gets whichever one it names.
	 */
	public static final int comboWidth = ui.LayoutMetrics.comboWidth;
	public static final int contentWidth = UIConstants.DPIAdjust(360);
	public static final int DIAL_WIDTH = UIConstants.DPIAdjust(80);
	/**
	 * dragBoxX passes the same argument as printBoxX, the second column of check boxes, so the box
	 * on row 7 lines up under that column for as long as both arguments agree.
	 */
	public static final int dragBoxX = UIConstants.DPIAdjust(192);
	public static final int dragBoxY = ROW0 + 7 * ROW_STEP;
	public static final int fullWidth = ui.LayoutMetrics.fullWidth;
	public static final int gap = ui.LayoutMetrics.gap;
	public static final int iconGap = ui.LayoutMetrics.iconGap;
	public static final int indent = ui.LayoutMetrics.indent;
	public static final int labelGap = ui.LayoutMetrics.labelGap;
	public static final int labelOffset = ui.LayoutMetrics.labelOffset;
	public static final int labelPadding = ui.LayoutMetrics.labelPadding;
	public static final int labelSpacing = ui.LayoutMetrics.labelSpacing;
	public static final int leftMargin = ui.LayoutMetrics.leftMargin;
	public static final int leftX = UIConstants.DPIAdjust(12);
	public static final int MARGIN = ui.LayoutMetrics.MARGIN;
	public static final int OFFSET_GAP = UIConstants.DPIAdjust(6);
	public static final int OFFSET_LABEL_WIDTH = UIConstants.DPIAdjust(80);
	public static final int OFFSET_SPINNER_WIDTH = UIConstants.DPIAdjust(60);
	public static final int originalLabelWidth = UIConstants.DPIAdjust(80);
	/**
	 * originalTitleY and originalY are consecutive rows, 8 and 9, so the title sits exactly one
	 * ROW_STEP above its controls.
	 */
	public static final int originalTitleY = ROW0 + 8 * ROW_STEP;
	public static final int originalY = ROW0 + 9 * ROW_STEP;
	/**
	 * panelWidth, paneWidth, contentWidth and rowWidth all pass 360 to DPIAdjust, as do the widths
	 * in Dialog, formatTab, Pane, placement and sizes; each is a separate field.
	 */
	public static final int panelWidth = UIConstants.DPIAdjust(360);
	public static final int paneWidth = UIConstants.DPIAdjust(360);
	public static final int PREVIEW_HEIGHT = UIConstants.DPIAdjust(120);
	public static final int PREVIEW_WIDTH = UIConstants.DPIAdjust(160);
	/** The second column of the resize pane's check boxes. */
	public static final int printBoxX = UIConstants.DPIAdjust(192);
	/**
	 * resetButtonY is the lowest row named here. At row 10 it lies eleven vertical gaps and ten
	 * row heights below the pane's top.
	 */
	public static final int resetButtonY = ROW0 + 10 * ROW_STEP;
	public static final int rightInset = ui.LayoutMetrics.rightInset;
	public static final int rotationY = ROW0 + 3 * ROW_STEP;
	public static final int ROW_GAP = ui.LayoutMetrics.ROW_GAP;
	public static final int rowGap = ui.LayoutMetrics.rowGap;
	public static final int rowTop = ui.LayoutMetrics.rowTop;
	public static final int rowWidth = UIConstants.DPIAdjust(360);
	public static final int scaleTitleY = ROW0 + 4 * ROW_STEP;
	public static final int scaleY = ROW0 + 5 * ROW_STEP;
	public static final int SECTION_GAP = ui.LayoutMetrics.SECTION_GAP;
	/**
	 * SPINNER_WIDTH is scaled from 60 here, whereas spinnerWidth is read from LayoutMetrics; the
	 * two are independent and need not match.
	 */
	public static final int SPINNER_WIDTH = UIConstants.DPIAdjust(60);
	public static final int spinnerWidth = ui.LayoutMetrics.spinnerWidth;
	public static final int textGap = ui.LayoutMetrics.textGap;
	public static final int TITLE_TOP = UIConstants.DPIAdjust(12);
	public static final int titleX = ui.LayoutMetrics.titleX;
	public static final int TOP_MARGIN = ui.LayoutMetrics.TOP_MARGIN;
	public static final int topMargin = ui.LayoutMetrics.topMargin;
	public static final int topY = UIConstants.DPIAdjust(12);
	public static final int valueWidth = UIConstants.DPIAdjust(80);

	/**
	 * The member classes are static and hold only constants. Since Java inherits member types,
	 * each one can also be reached through a subclass's name, for example
	 * UiMetrics.ChartLayoutMetrics.ControlMetrics.
	 */
	public static class ControlMetrics {
		public static final int firstRowTop = UIConstants.DPIAdjust(12);
		public static final int labelWidth = ui.LayoutMetrics.labelWidth;
		public static final int rowStep = ui.LayoutMetrics.rowStep;
		public static final int spinnerWidth = ui.LayoutMetrics.spinnerWidth;
		/**
		 * spinnerX passes the same argument as Position.spinnerX and Pane.spinnerArea, so these
		 * three line up only while all three stay at 160.
		 */
		public static final int spinnerX = UIConstants.DPIAdjust(160);
		public static final int topInset = ui.LayoutMetrics.topInset;
	}

	public static class Dialog {
		public static final int fieldWidth = ui.LayoutMetrics.fieldWidth;
		public static final int width = UIConstants.DPIAdjust(360);
	}

	public static class fieldMetrics {
		public static final int width = UIConstants.DPIAdjust(80);
	}

	/**
	 * formatTab holds the same 300 by 360 arguments as UiMetrics.DialogMetrics.TabSize, but as
	 * separate fields.
	 */
	public static class formatTab {
		public static final int height = UIConstants.DPIAdjust(300);
		public static final int width = UIConstants.DPIAdjust(360);
	}

	public static class GroupItemMetrics {
		public static final int LABEL_WIDTH = ui.LayoutMetrics.LABEL_WIDTH;
	}

	/**
	 * lineArea.width and height pass the same arguments as PREVIEW_WIDTH and PREVIEW_HEIGHT, yet
	 * stay independent of them.
	 */
	public static class lineArea {
		public static final int height = UIConstants.DPIAdjust(120);
		public static final int itemSize = UIConstants.DPIAdjust(16);
		public static final int left = UIConstants.DPIAdjust(12);
		public static final int width = UIConstants.DPIAdjust(160);
	}

	public static class optionArea {
		public static final int gap = ui.LayoutMetrics.gap;
		public static final int left = UIConstants.DPIAdjust(12);
	}

	public static class Pane {
		public static final int leftInset = ui.LayoutMetrics.leftInset;
		public static final int rightInset = ui.LayoutMetrics.rightInset;
		public static final int rowHeight = ui.LayoutMetrics.rowHeight;
		public static final int spacing = ui.LayoutMetrics.spacing;
		public static final int spinnerArea = UIConstants.DPIAdjust(160);
		public static final int width = UIConstants.DPIAdjust(360);
	}

	public static class panelArea {
		public static final int gap = ui.LayoutMetrics.gap;
	}

	/**
	 * pieOptions gives each label width its own field, all at 80 before scaling, so one label can
	 * be widened without touching the rest. percentLabelX and valueLabelX both pass 160, which
	 * aligns the two labels vertically.
	 */
	public static class pieOptions {
		public static final int gapLabelWidth = UIConstants.DPIAdjust(80);
		public static final int indent = ui.LayoutMetrics.indent;
		public static final int lastLabelWidth = UIConstants.DPIAdjust(80);
		public static final int left = UIConstants.DPIAdjust(12);
		public static final int lessThanLabelWidth = UIConstants.DPIAdjust(80);
		public static final int percentLabelX = UIConstants.DPIAdjust(160);
		public static final int percentLessThanLabelWidth = UIConstants.DPIAdjust(80);
		public static final int rowGap = ui.LayoutMetrics.rowGap;
		public static final int sizeLabelWidth = UIConstants.DPIAdjust(80);
		public static final int spinnerWidth = ui.LayoutMetrics.spinnerWidth;
		public static final int top = ui.LayoutMetrics.top;
		public static final int valueFieldWidth = UIConstants.DPIAdjust(80);
		public static final int valueLabelX = UIConstants.DPIAdjust(160);
	}

	public static class placement {
		public static final int panelWidth = UIConstants.DPIAdjust(360);
		public static final int radioX = UIConstants.DPIAdjust(12);
	}

	public static class Position {
		public static final int comboX = ui.LayoutMetrics.comboX;
		public static final int spinnerWidth = ui.LayoutMetrics.spinnerWidth;
		public static final int spinnerX = UIConstants.DPIAdjust(160);
	}

	/**
	 * In sizes, defaultHeight is scaled from 22 here, while itemHeight and labelHeight are read
	 * from LayoutMetrics, so the three need not be equal.
	 */
	public static class sizes {
		public static final int arrowSize = ui.LayoutMetrics.arrowSize;
		public static final int bottomPadding = ui.LayoutMetrics.bottomPadding;
		public static final int buttonSize = ui.LayoutMetrics.buttonSize;
		public static final int defaultHeight = UIConstants.DPIAdjust(22);
		public static final int defaultWidth = UIConstants.DPIAdjust(360);
		public static final int gap = ui.LayoutMetrics.gap;
		public static final int innerPadding = UIConstants.DPIAdjust(4);
		public static final int itemHeight = ui.LayoutMetrics.itemHeight;
		public static final int itemWidth = ui.LayoutMetrics.itemWidth;
		public static final int labelHeight = ui.LayoutMetrics.labelHeight;
		public static final int labelWidth = ui.LayoutMetrics.labelWidth;
		public static final int leadingPadding = UIConstants.DPIAdjust(4);
		public static final int leftOffset = UIConstants.DPIAdjust(8);
		public static final int margin = ui.LayoutMetrics.margin;
		public static final int paneHeight = UIConstants.DPIAdjust(120);
		public static final int paneWidth = UIConstants.DPIAdjust(360);
		public static final int spacing = ui.LayoutMetrics.spacing;
		public static final int trailingPadding = UIConstants.DPIAdjust(4);
		public static final int width = UIConstants.DPIAdjust(360);
	}

	public static class spinnerLayout {
		public static final int fieldWidth = ui.LayoutMetrics.fieldWidth;
		public static final int labelGap = ui.LayoutMetrics.labelGap;
		public static final int labelIndent = ui.LayoutMetrics.labelIndent;
	}

	/**
	 * spinnerMetrics.width passes 60, as SPINNER_WIDTH and OFFSET_SPINNER_WIDTH do, whereas the
	 * spinnerWidth fields of the other groups come from LayoutMetrics.
	 */
	public static class spinnerMetrics {
		public static final int labelGap = ui.LayoutMetrics.labelGap;
		public static final int width = UIConstants.DPIAdjust(60);
	}
}
