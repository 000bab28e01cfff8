package ui.layout;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the pages of the text import and split wizard (app.sheet.input), in pixels at
 * the standard screen density, scaled by UIConstants.DPIAdjust. Every page is panelWidth by
 * panelHeight, with the dialog's buttons under it; the preview of the text stands at the bottom
 * of a page, previewHeight high under its title, one line of text every lineHeight (the row
 * height TextWrapper measures the text with). The pages name the same measure in their own
 * words, so many names share one value.
 */
public final class LayoutConstants {

	private LayoutConstants() {
	}

	/** Width of a page. */
	public static final int panelWidth = UIConstants.DPIAdjust(520);

	/** Height of a page. */
	public static final int panelHeight = UIConstants.DPIAdjust(360);

	/** Height of the dialog: a page, and the row of buttons under it. */
	public static final int dialogHeight = panelHeight + 2 * LayoutMetrics.gap + LayoutMetrics.buttonHeight;
	/** Top of the row of options over the pages. */
	public static final int contentTop = LayoutMetrics.gap;

	public static final int gap = UIConstants.DPIAdjust(8);
	public static final int topGap = UIConstants.DPIAdjust(4);
	public static final int hintOffset = topGap;
	public static final int textGap = UIConstants.DPIAdjust(12);
	public static final int rowSpacing = UIConstants.DPIAdjust(22);

	/** Indent of the options under a title. */
	public static final int leftIndent = UIConstants.DPIAdjust(20);
	/** Indent of the controls inside a group and of the hints. */
	public static final int labelIndent = UIConstants.DPIAdjust(12);

	/** Width a check box adds to its text. */
	public static final int CHECKBOX_PADDING = UIConstants.DPIAdjust(20);
	/** Field of the other separator. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(40);
	/** Combo box of the text qualifier. */
	public static final int COMBO_WIDTH = UIConstants.DPIAdjust(100);
	/** Combo boxes of the decimal and thousands separators. */
	public static final int comboWidth = UIConstants.DPIAdjust(60);

	/** Groups of the column format page: the data format on the left, the number symbols right. */
	public static final int formatWidth = (panelWidth - gap) / 2;
	public static final int formatHeight = UIConstants.DPIAdjust(150);
	public static final int symbolWidth = panelWidth - gap - formatWidth;
	public static final int symbolHeight = formatHeight;

	/** One line of the preview, and the step it scrolls by. */
	public static final int lineHeight = LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4);

	/** Height of the preview under its title. */
	public static final int previewHeight = UIConstants.DPIAdjust(132);
	/** Gap between the preview's title and the preview. */
	public static final int previewGap = UIConstants.DPIAdjust(4);

	/** The column header over the preview of fixed widths and of column formats. */
	public static final int headerHeight = UIConstants.DPIAdjust(20);
	/** A scroll bar of the preview, and what it takes from the preview's width. */
	public static final int scrollbarSize = UIConstants.DPIAdjust(16);
	public static final int CONTENT_INSET = scrollbarSize + UIConstants.DPIAdjust(2);
	/** What of the preview's height the lines show, under the header and over the scroll bar. */
	public static final int PREVIEW_VISIBLE_HEIGHT = previewHeight - CONTENT_INSET;
	public static final int topOffset = previewHeight - headerHeight - CONTENT_INSET - lineHeight;

	/** The text of the preview: its margin, and the least width it is given (the visible width). */
	public static final int MARGIN = UIConstants.DPIAdjust(8);
	public static final int EXTRA_WIDTH = UIConstants.DPIAdjust(4);
	public static final int EXTRA_HEIGHT = UIConstants.DPIAdjust(4);
	public static final int MIN_WIDTH = panelWidth - CONTENT_INSET;
}
