package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the character dialogs of Asian typography: the combine-in-brackets dialog (its
 * text area, settings and preview each width wide) and the enclosed-character dialog
 * (defaultWidth wide, its three style radios radioWidth wide, the text field and the list of
 * enclosures side by side).
 */
public final class PropertyPanelGeometry {

	private PropertyPanelGeometry() {
	}

	/** Combine in brackets: width of the dialog's content. */
	public static final int width = UIConstants.DPIAdjust(300);
	/** Combine in brackets: height of the text area. */
	public static final int textAreaHeight = UIConstants.DPIAdjust(44);
	/** Combine in brackets: height of the preview. */
	public static final int previewHeight = UIConstants.DPIAdjust(80);
	/** Enclosed characters: width of the dialog. */
	public static final int defaultWidth = UIConstants.DPIAdjust(320);
	/** Enclosed characters: width of a style radio with its picture. */
	public static final int radioWidth = UIConstants.DPIAdjust(80);
	/** Enclosed characters: width of the text field and the list of texts. */
	public static final int textFieldWidth = UIConstants.DPIAdjust(120);
	/** Enclosed characters: height of the list of enclosures. */
	public static final int circleListHeight = UIConstants.DPIAdjust(100);
}
