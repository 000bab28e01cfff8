/*
 * A range-entry bean built on the emo ERange that turns absolute mode off once constructed. It can
 * be placed in a container together with a label and an optional dialog.
 */
package application.beans;

import emo.ebeans.ELabel;
import java.awt.Container;

import emo.ebeans.EDialog;

public class ERange extends emo.ebeans.ERange {
	private static final long serialVersionUID = 1L;

	public ERange(final String strText, int nWidth, final boolean bVisible) {
		super(strText, nWidth, bVisible);
		// Runs after the base constructor, so non-absolute is the mode in force once construction
		// finishes.
		super.setAbsolute(false);
	}

	public void added(final Container parent, int nX, int nY, final emo.ebeans.ELabel eLabel, int nSpin, final EDialog eDialog) {
		emo.ebeans.EBeanUtilities.added(this, this, parent, nX, nY, eLabel, nSpin);
		// A null dialog skips setDialog, which leaves any dialog already set in place.
		if (eDialog != null) {
			super.setDialog(eDialog);
		}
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
}
