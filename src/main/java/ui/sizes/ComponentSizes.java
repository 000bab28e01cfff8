package ui.sizes;

import emo.ebeans.UIConstants;

/**
 * Sizes of the pages of the QR code dialog: the text area a text page is typed into, with its
 * character counter under its right end, and the width in columns of the fields of the contact
 * and image pages.
 */
public final class ComponentSizes {

	private ComponentSizes() {
	}

	/** Width of the text area of a text page. */
	public static final int textAreaWidth = UIConstants.DPIAdjust(300);
	/** Height of the text area of a text page. */
	public static final int textAreaHeight = UIConstants.DPIAdjust(120);
	/** Width of the counter of typed characters, room for "150/150". */
	public static final int counterWidth = UIConstants.DPIAdjust(60);
	/** Columns of a one-line field. */
	public static final int fieldColumns = 20;
}
