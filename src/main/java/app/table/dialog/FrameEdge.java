package app.table.dialog;

import app.sheet.subtotal.TableStyle;

/**
 * The dialog that a CellFormatDialog is opened from: it gives the type of the document being
 * formatted, and it says which entries of a table style its lists draw highlighted.
 */
public interface FrameEdge {
	/**
	 * The type of the document being formatted; types 9 to 12 lay out number formats compactly.
	 */
	int getDocType();

	/**
	 * Whether the entry at index of the table style is drawn highlighted (bold) in the dialog's
	 * lists, even when it holds no format of its own.
	 */
	boolean isHighlighted(TableStyle style, int index);
}
