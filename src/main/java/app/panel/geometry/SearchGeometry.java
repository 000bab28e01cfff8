package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the conditional format dialogs: the rule panels (a condition row of combo boxes
 * and range boxes, a preview box with its format button under it), the list of styles, and the
 * rule manager (a row of buttons over the list of rules).
 */
public final class SearchGeometry {

	private SearchGeometry() {
	}

	/** Margin at the panels' edges. */
	public static final int margin = UIConstants.DPIAdjust(10);
	/** Gap between the rows and between the controls of a row. */
	public static final int gap = UIConstants.DPIAdjust(6);
	/** Gap between the controls of a condition row. */
	public static final int spacing = UIConstants.DPIAdjust(6);
	public static final int hGap = UIConstants.DPIAdjust(4);
	public static final int vGap = UIConstants.DPIAdjust(6);
	/** Room left on each side of a label's text. */
	public static final int labelPadding = UIConstants.DPIAdjust(4);

	public static final int comboWidth = UIConstants.DPIAdjust(120);
	public static final int styleComboWidth = UIConstants.DPIAdjust(160);
	public static final int fieldWidth = UIConstants.DPIAdjust(60);
	/** The operator box ("between", "equal to", ...) and the value type box in front of it. */
	public static final int conditionBoxWidth = UIConstants.DPIAdjust(110);
	public static final int valueTypeBoxWidth = UIConstants.DPIAdjust(100);
	/** A range box alone, and each of the two range boxes joined by "到"; two of these, the label
	 *  and the spacing fill about one rangeWidth. */
	public static final int rangeWidth = UIConstants.DPIAdjust(240);
	public static final int pairRangeWidth = UIConstants.DPIAdjust(110);
	public static final int formatBoxMinWidth = UIConstants.DPIAdjust(120);

	/** The box that previews the chosen format. */
	public static final int previewWidth = UIConstants.DPIAdjust(200);
	public static final int previewHeight = UIConstants.DPIAdjust(40);

	/** Height of a row of the style list. */
	public static final int rowHeight = UIConstants.DPIAdjust(22);

	/** The rule manager: its content width, its buttons' row and width, and the rule list. */
	public static final int contentWidth = UIConstants.DPIAdjust(560);
	public static final int buttonWidth = UIConstants.DPIAdjust(100);
	public static final int buttonRowHeight = UIConstants.DPIAdjust(32);
	public static final int listHeight = UIConstants.DPIAdjust(200);
}
