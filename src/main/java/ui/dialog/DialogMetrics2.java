/*
 * Holds the fixed sizes of the option dialogs as public static final ints, each set once when the
 * class initializes. Every field but addressRows runs its own pixel value through
 * UIConstants.DPIAdjust. No field is computed from another, so each name must be changed where it
 * stands. Several names in different spellings hold equal values, and code that reads one of them
 * does not follow an edit to the other.
 */
package ui.dialog;

import emo.ebeans.UIConstants;

/**
 * The widths and heights of the option dialogs: their panels and the fields, spinners and combo
 * boxes in them, in pixels at the standard density, scaled by UIConstants.DPIAdjust.
 */
public class DialogMetrics2 {

	/**
	 * A count of rows, not pixels, so it is the one field left unscaled.
	 */
	public static final int addressRows = 3;
	public static final int baseWidth = UIConstants.DPIAdjust(80);
	public static final int buttonX = UIConstants.DPIAdjust(300);
	public static final int colorBoxWidth = UIConstants.DPIAdjust(40);
	public static final int colorComboWidth = UIConstants.DPIAdjust(100);
	public static final int colorLabelIndent = UIConstants.DPIAdjust(20);
	public static final int colorLabelWidth = UIConstants.DPIAdjust(50);
	public static final int columnWidth = UIConstants.DPIAdjust(80);
	/**
	 * With comboMinWidth and MIN_COMBO_WIDTH, one of three fields that each scale 80; editing one
	 * leaves the other two at the old width.
	 */
	public static final int COMBO_BOX_MIN_WIDTH = UIConstants.DPIAdjust(80);
	/**
	 * COMBO_WIDTH and comboWidth are separate fields that both scale 120.
	 */
	public static final int COMBO_WIDTH = UIConstants.DPIAdjust(120);
	public static final int comboMinWidth = UIConstants.DPIAdjust(80);
	public static final int comboWidth = UIConstants.DPIAdjust(120);
	public static final int contentWidth = UIConstants.DPIAdjust(360);
	public static final int controlIndent = UIConstants.DPIAdjust(20);
	public static final int defaultWidth = UIConstants.DPIAdjust(80);
	/**
	 * DIALOG_WIDTH and dialogWidth both scale 400; dialogHeight stands apart at 300.
	 */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(400);
	public static final int dialogHeight = UIConstants.DPIAdjust(300);
	public static final int dialogWidth = UIConstants.DPIAdjust(400);
	public static final int editFieldWidth = UIConstants.DPIAdjust(150);
	public static final int editLabelWidth = UIConstants.DPIAdjust(70);
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(120);
	public static final int fieldHeight = UIConstants.DPIAdjust(22);
	public static final int fieldWidth = UIConstants.DPIAdjust(120);
	public static final int fromSpinnerWidth = UIConstants.DPIAdjust(60);
	/**
	 * INDENT and indent differ only in case; both scale 20, as controlIndent, colorLabelIndent,
	 * labelIndent and radioIndent do too.
	 */
	public static final int INDENT = UIConstants.DPIAdjust(20);
	public static final int indent = UIConstants.DPIAdjust(20);
	public static final int iterationTitleY = UIConstants.DPIAdjust(6);
	public static final int labelGap = UIConstants.DPIAdjust(4);
	public static final int labelIndent = UIConstants.DPIAdjust(20);
	public static final int labelWidth = UIConstants.DPIAdjust(70);
	public static final int leftMargin = UIConstants.DPIAdjust(12);
	public static final int listHeight = UIConstants.DPIAdjust(120);
	public static final int MIN_COMBO_WIDTH = UIConstants.DPIAdjust(80);
	public static final int minWidth = UIConstants.DPIAdjust(60);
	public static final int numberSpinnerWidth = UIConstants.DPIAdjust(60);
	public static final int pageWidth = UIConstants.DPIAdjust(300);
	/**
	 * The upper-case PANEL_HEIGHT and PANEL_WIDTH match panelHeight and panelWidth below, at 120
	 * and 300.
	 */
	public static final int PANEL_HEIGHT = UIConstants.DPIAdjust(120);
	public static final int PANEL_WIDTH = UIConstants.DPIAdjust(300);
	public static final int panelHeight = UIConstants.DPIAdjust(120);
	public static final int panelWidth = UIConstants.DPIAdjust(300);
	public static final int passwordWidth = UIConstants.DPIAdjust(150);
	public static final int radioIndent = UIConstants.DPIAdjust(20);
	public static final int recalcButtonY = UIConstants.DPIAdjust(6);
	/**
	 * Set on its own rather than from dialogWidth, so it stays at scaled 380 if the dialog width
	 * changes.
	 */
	public static final int rightEdge = UIConstants.DPIAdjust(380);
	public static final int rowHeight = UIConstants.DPIAdjust(22);
	public static final int shortFieldWidth = UIConstants.DPIAdjust(60);
	public static final int sideMargin = UIConstants.DPIAdjust(12);
	public static final int sideWidth = UIConstants.DPIAdjust(100);
	public static final int sizeComboWidth = UIConstants.DPIAdjust(60);
	public static final int sizeComboX = UIConstants.DPIAdjust(80);
	/**
	 * SPINNER_WIDTH and spinnerWidth both scale 70, wider than the 60 of the from, to and number
	 * spinners.
	 */
	public static final int SPINNER_WIDTH = UIConstants.DPIAdjust(70);
	public static final int spinnerWidth = UIConstants.DPIAdjust(70);
	public static final int TEXT_AREA_HEIGHT = UIConstants.DPIAdjust(60);
	public static final int topMargin = UIConstants.DPIAdjust(12);
	public static final int toSpinnerWidth = UIConstants.DPIAdjust(60);
	public static final int typePanelBaseWidth = UIConstants.DPIAdjust(200);
	public static final int unitComboWidth = UIConstants.DPIAdjust(60);
	public static final int userFieldWidth = UIConstants.DPIAdjust(150);
	public static final int viewPanelWidth = UIConstants.DPIAdjust(200);
	public static final int workbookTitleY = UIConstants.DPIAdjust(6);
}
