package app.fill2;

import emo.ebeans.UIConstants;

/**
 * Sizes, in pixels adjusted to the screen resolution, of the controls on the shape format panes:
 * spinners, combo boxes, sliders, buttons, preset pickers and the scroll panes that hold them.
 */
public final class SizeConstants {

	private SizeConstants() {
	}

	/** The unit of spacing, and the gap between controls. */
	public static final int unit = UIConstants.DPIAdjust(8);
	public static final int gap = UIConstants.DPIAdjust(8);
	public static final int TEXT_BUTTON_GAP = UIConstants.DPIAdjust(6);
	public static final int CONTROL_OFFSET = UIConstants.DPIAdjust(90);

	/** Rows, fields and common controls. */
	public static final int rowHeight = UIConstants.DPIAdjust(22);
	public static final int fieldHeight = UIConstants.DPIAdjust(22);
	public static final int controlHeight = UIConstants.DPIAdjust(22);
	public static final int controlWidth = UIConstants.DPIAdjust(80);
	public static final int editWidth = UIConstants.DPIAdjust(40);

	public static final int spinnerWidth = UIConstants.DPIAdjust(70);
	public static final int spinnerHeight = UIConstants.DPIAdjust(22);

	public static final int comboWidth = UIConstants.DPIAdjust(120);
	public static final int comboHeight = UIConstants.DPIAdjust(22);
	public static final int shortComboWidth = UIConstants.DPIAdjust(80);
	public static final int mirrorComboWidth = UIConstants.DPIAdjust(100);
	public static final int dropButtonWidth = UIConstants.DPIAdjust(60);

	public static final int buttonWidth = UIConstants.DPIAdjust(76);
	public static final int buttonHeight = UIConstants.DPIAdjust(24);
	public static final int buttonSize = UIConstants.DPIAdjust(24);

	public static final int sliderWidth = UIConstants.DPIAdjust(110);
	public static final int sliderHeight = UIConstants.DPIAdjust(18);
	public static final int minSliderWidth = UIConstants.DPIAdjust(60);

	public static final int colorBoxWidth = UIConstants.DPIAdjust(40);
	public static final int colorBoxHeight = UIConstants.DPIAdjust(22);
	public static final int COLOR_PICKER_WIDTH = UIConstants.DPIAdjust(50);
	public static final int COLOR_PICKER_HEIGHT = UIConstants.DPIAdjust(22);

	public static final int textureButtonWidth = UIConstants.DPIAdjust(50);
	public static final int textureButtonHeight = UIConstants.DPIAdjust(22);

	/** The task pane and the scroll panes inside it. */
	public static final int paneWidth = UIConstants.DPIAdjust(230);
	public static final int paneHeight = UIConstants.DPIAdjust(400);
	public static final int treeWidth = UIConstants.DPIAdjust(200);
	public static final int treeHeight = UIConstants.DPIAdjust(160);

	/** The callout that points at a control: its height and the half width of its arrow. */
	public static final int calloutHeight = UIConstants.DPIAdjust(10);
	public static final int arrowHalfWidth = UIConstants.DPIAdjust(5);

	/** Preset picker: width, height. */
	public static final int metric1 = UIConstants.DPIAdjust(56);
	public static final int metric2 = UIConstants.DPIAdjust(24);
	/** Spinner in a picture row: width, height. */
	public static final int metric3 = UIConstants.DPIAdjust(60);
	public static final int metric4 = UIConstants.DPIAdjust(22);
	/** Slider in a picture row: width, height; and the narrowest slider. */
	public static final int metric5 = UIConstants.DPIAdjust(110);
	public static final int metric6 = UIConstants.DPIAdjust(18);
	public static final int metric7 = UIConstants.DPIAdjust(40);
	/** Buttons under a picture pane: width, height. */
	public static final int metric8 = UIConstants.DPIAdjust(76);
	public static final int metric9 = UIConstants.DPIAdjust(24);
	/** Height of a separator row. */
	public static final int metric10 = UIConstants.DPIAdjust(12);
	/** Square tool button, its size. */
	public static final int metric12 = UIConstants.DPIAdjust(24);
	/** Height of a toggle bar. */
	public static final int metric13 = UIConstants.DPIAdjust(24);
	/** A combo on a format pane: width, height. */
	public static final int metric16 = UIConstants.DPIAdjust(100);
	public static final int metric17 = UIConstants.DPIAdjust(22);
	/** A spinner beside a combo: width, height. */
	public static final int metric18 = UIConstants.DPIAdjust(60);
	public static final int metric19 = UIConstants.DPIAdjust(22);
	/** Right margin kept free of tool buttons. */
	public static final int metric20 = UIConstants.DPIAdjust(8);
	/** Height of a ratio field. */
	public static final int metric21 = UIConstants.DPIAdjust(22);
	/** Arrow style combos: width, second width, height. */
	public static final int metric22 = UIConstants.DPIAdjust(60);
	public static final int metric23 = UIConstants.DPIAdjust(70);
	public static final int metric24 = UIConstants.DPIAdjust(22);
	/** Height of a layout field. */
	public static final int metric29 = UIConstants.DPIAdjust(22);
	/** Half the width of a unit combo. */
	public static final int metric30 = UIConstants.DPIAdjust(40);
	/** A content scroll pane: width, height. */
	public static final int metric31 = UIConstants.DPIAdjust(230);
	public static final int metric32 = UIConstants.DPIAdjust(300);
	/** Width taken from a pane for its scroll bar. */
	public static final int metric34 = UIConstants.DPIAdjust(20);
	/** Narrowest pane: wide modes, narrow modes. */
	public static final int metric35 = UIConstants.DPIAdjust(200);
	public static final int metric36 = UIConstants.DPIAdjust(160);

	public static final int panelWidth = UIConstants.DPIAdjust(300);
	public static final int panelHeight = UIConstants.DPIAdjust(120);
	public static final int MIN_WIDTH = UIConstants.DPIAdjust(60);
	public static final int TITLE_OFFSET = UIConstants.DPIAdjust(6);
}
