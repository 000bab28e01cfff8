/*
 * Declares only static final int sizes, each set once when its class initialises, with no methods
 * and no order of calls. The top-level constants size the function, tree and list panes, and the
 * static nested classes gather sizes by dialog or pane. Some nested classes extend
 * ui.ChartLayoutMetrics or ui.dialog.DialogMetrics2 while declaring few or no members of their
 * own. The inherited static fields, which are the same variables rather than copies, and the
 * inherited member classes can then be reached under a UiMetrics path.
 */
package ui;

import emo.ebeans.UIConstants;

/**
 * The sizes of the dialogs and panes under the names their callers group them by, in pixels at
 * the standard screen density, scaled by UIConstants.DPIAdjust. LayoutMetrics holds the sizes
 * all dialogs share, ChartLayoutMetrics those of the chart dialogs, DialogMetrics2 those of the
 * option dialogs; the groups here name theirs.
 */
public final class UiMetrics {

	/**
	 * The private constructor stops instances from being made; the nested classes are static, so
	 * they are used without one.
	 */
	private UiMetrics() {
	}

	public static final int CATEGORY_LIST_Y = UIConstants.DPIAdjust(40);
	public static final int FUNCTION_LIST_X = UIConstants.DPIAdjust(12);
	public static final int FUNCTION_LIST_Y = UIConstants.DPIAdjust(40);
	public static final int HEADER_SIZE = UIConstants.DPIAdjust(16);
	public static final int HEADER_TOP = UIConstants.DPIAdjust(12);
	public static final int LEFT_X = UIConstants.DPIAdjust(12);
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(120);
	/**
	 * LIST_WIDTH_INSET, TITLE_WIDTH_INSET and TREE_WIDTH_INSET all pass 24 but are separate
	 * fields, so each inset can change on its own.
	 */
	public static final int LIST_WIDTH_INSET = UIConstants.DPIAdjust(24);
	public static final int RADIO_SPACING = UIConstants.DPIAdjust(24);
	public static final int REPLY_INDENT = UIConstants.DPIAdjust(20);
	public static final int REPLY_OFFSET = UIConstants.DPIAdjust(8);
	public static final int SCROLLBAR_WIDTH = UIConstants.DPIAdjust(16);
	public static final int TITLE_WIDTH_INSET = UIConstants.DPIAdjust(24);
	public static final int TREE_HEIGHT = UIConstants.DPIAdjust(120);
	public static final int TREE_LABEL_Y = UIConstants.DPIAdjust(40);
	public static final int TREE_WIDTH_INSET = UIConstants.DPIAdjust(24);
	public static final int TREE_Y = UIConstants.DPIAdjust(40);


	/**
	 * The superclass must be written as ui.ChartLayoutMetrics, because inside UiMetrics the simple
	 * name ChartLayoutMetrics refers to this nested class and would make it extend itself. Through
	 * this class, a name such as Pane resolves to the inherited ui.ChartLayoutMetrics.Pane, while
	 * FieldMetrics and the classes below exist only here.
	 */
	public static class ChartLayoutMetrics extends ui.ChartLayoutMetrics {

		public static class FieldMetrics {
			public static final int inputIndent = UIConstants.DPIAdjust(20);
		}

		public static class LayoutMetrics2 {
			public static final int buttonX = UIConstants.DPIAdjust(160);
			public static final int buttonY = UIConstants.DPIAdjust(12);
			public static final int checkPadding = UIConstants.DPIAdjust(4);
			public static final int dialogWidth = UIConstants.DPIAdjust(400);
			public static final int panelWidth = UIConstants.DPIAdjust(360);
			/**
			 * scrollDivisor is the one value here not passed through DPIAdjust, so it stays 4 at
			 * every screen density.
			 */
			public static final int scrollDivisor = 4;
			public static final int sectionTop = UIConstants.DPIAdjust(12);
			public static final int tabHeight = UIConstants.DPIAdjust(24);
		}


		public static class optionsTab {
			public static final int left = UIConstants.DPIAdjust(12);
			public static final int sizePanelHeight = UIConstants.DPIAdjust(120);
			public static final int sizePanelWidth = UIConstants.DPIAdjust(360);
			public static final int sizePanelY = UIConstants.DPIAdjust(40);
		}

		public static class seriesOrderTab {
			public static final int buttonX = UIConstants.DPIAdjust(160);
			public static final int listX = UIConstants.DPIAdjust(12);
			public static final int listY = UIConstants.DPIAdjust(40);
		}

		public static class WizardLayoutMetrics {
			public static final int checkBoxIndent = UIConstants.DPIAdjust(20);
			public static final int contentLeft = UIConstants.DPIAdjust(12);
		}
	}

	public static class DialogLayout {

		/**
		 * The superclass is qualified for the same reason: the simple name DialogMetrics2 would
		 * refer to this class itself. DialogLayout.DialogMetrics2 and Dialogs.DialogMetrics2 are
		 * two distinct classes, but both reach the same static fields of ui.dialog.DialogMetrics2.
		 */
		public static class DialogMetrics2 extends ui.dialog.DialogMetrics2 {
		}
	}

	public static class DialogMetrics {

		public static class sizes {
			public static final int dialogWidth = UIConstants.DPIAdjust(400);
		}

		public static class TabSize {
			public static final int height = UIConstants.DPIAdjust(300);
			public static final int width = UIConstants.DPIAdjust(360);
		}
	}

	public static class Dialogs {

		public static class DialogMetrics2 extends ui.dialog.DialogMetrics2 {
		}
	}

	public static class Dispatch {
		public static final int leftWidth = UIConstants.DPIAdjust(360);
		public static final int noteHeight = UIConstants.DPIAdjust(120);
		public static final int rightWidth = UIConstants.DPIAdjust(360);
	}

	public static class geometry {

		/**
		 * styleButtonWidth and styleButtonHeight pass the same arguments as
		 * CurveFlags.BUTTON_WIDTH and LINE_HEIGHT but are not tied to them.
		 */
		public static class SpreadsheetGeometry {
			public static final int bottomToggleY = UIConstants.DPIAdjust(60);
			public static final int frameBottom = UIConstants.DPIAdjust(100);
			public static final int frameLeft = UIConstants.DPIAdjust(20);
			public static final int frameRight = UIConstants.DPIAdjust(140);
			public static final int frameTop = UIConstants.DPIAdjust(20);
			public static final int lineListHeight = UIConstants.DPIAdjust(120);
			public static final int sectionOffset = UIConstants.DPIAdjust(8);
			public static final int separatorWidth = UIConstants.DPIAdjust(1);
			public static final int styleButtonGap = UIConstants.DPIAdjust(6);
			public static final int styleButtonHeight = UIConstants.DPIAdjust(22);
			public static final int styleButtonWidth = UIConstants.DPIAdjust(76);
			public static final int styleButtonX = UIConstants.DPIAdjust(12);
			public static final int styleLabelGap = UIConstants.DPIAdjust(6);
			public static final int topToggleY = UIConstants.DPIAdjust(12);
		}
	}

	public static class HelpSize {
		public static final int height = UIConstants.DPIAdjust(240);
		public static final int width = UIConstants.DPIAdjust(360);
	}


	public static class LayoutConstants {
		public static final int BASE_HEIGHT = UIConstants.DPIAdjust(300);
		public static final int EXPANDED_HEIGHT = UIConstants.DPIAdjust(360);
		public static final int OPTIONS_HEIGHT = UIConstants.DPIAdjust(120);
		public static final int SUB_INDENT = UIConstants.DPIAdjust(20);

		/**
		 * Unlike UiMetrics.ChartLayoutMetrics, this subclass adds nothing, so it offers exactly
		 * the members of ui.ChartLayoutMetrics under LayoutConstants.
		 */
		public static class ChartLayoutMetrics extends ui.ChartLayoutMetrics {
		}

	}



	public static class NoteSize {
		public static final int areaHeight = UIConstants.DPIAdjust(120);
		public static final int width = UIConstants.DPIAdjust(360);
	}

	public static class SlideListSize {
		public static final int height = UIConstants.DPIAdjust(200);
		public static final int width = UIConstants.DPIAdjust(160);
	}
}
