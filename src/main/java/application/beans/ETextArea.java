/*
 * A text-area bean over the emo ETextArea: constructors fill in defaults for text, size and
 * wrapping, property methods forward to the base, and three helpers work with long offsets.
 */
package application.beans;

import java.awt.Color;
import java.awt.Container;

public class ETextArea extends emo.ebeans.ETextArea {
	/**
	 * Passes null text, -1 rows and columns and no wrapping for the base to apply; the other short
	 * constructors also pass null text.
	 */
	public ETextArea() {
		super(null, -1, -1, false);
	}

	public ETextArea(int nRow, int nColumns) {
		super(null, nRow, nColumns, false);
	}

	public ETextArea(int nRow, int nColumns, final boolean bLineWrap) {
		super(null, nRow, nColumns, bLineWrap);
	}

	public ETextArea(final String strText, int nRow, int nColumns, final boolean bLineWrap) {
		super(strText, nRow, nColumns, bLineWrap);
	}

	public ETextArea(final String strText, final Container parent, int nX, int nY, int nWidth, final int nHeight) {
		super(strText, parent, nX, nY, nWidth, nHeight);
	}

	@Override
	public void setText(final String text) {
		super.setText(text);
	}

	@Override
	public String getText() {
		return super.getText();
	}

	@Override
	public void setVisible(final boolean flag) {
		super.setVisible(flag);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	public void setEnabled(final boolean flag) {
		super.setEnabled(flag);
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public void setToolTipText(final String text) {
		super.setToolTipText(text);
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	@Override
	public void setForeground(final Color c) {
		super.setForeground(c);
	}

	@Override
	public Color getForeground() {
		return super.getForeground();
	}

	/**
	 * The offset goes through the document model's toAreaOffset, so the mapping itself belongs to
	 * that model.
	 */
	public long getAreaOffset(long lOffset) {
		return super.getDocumentModel().toAreaOffset(lOffset);
	}

	public void insertString(long lOffset, final String text) {
		// Inserts through the base insertText with null as its third argument.
		super.insertText(lOffset, text, null);
	}

	public void setOffset(long lOffset) {
		// With no caret model the call does nothing; the model is fetched again for the update
		// instead of being held.
		if (this.getEditorView().getCaretModel() != null) {
			this.getEditorView().getCaretModel().setPosition(lOffset);
		}
	}
}
