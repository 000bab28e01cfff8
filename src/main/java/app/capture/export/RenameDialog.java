/*
 * Modal dialog that renames the first selected slide layout or master, with the field prefilled
 * with its current name. The constructor reads the selection and builds the controls. A text
 * listener keeps the rename button enabled only while the field holds non-blank text. Pressing the
 * button checks the new name against sibling names, passes it to the IconUtil object's
 * renameLayout and closes the dialog. extraAction detaches the listener when the dialog is torn
 * down.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import app.slide.layout.GridKey;
import app.slide.layout.SlideLayout;
import app.capture.view.IconUtil;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RenameDialog extends EDialog implements ActionListener, TextEventListener {
	private String originalName;
	/**
	 * Static, so it is shared by all instances: init receives the last stored position and its
	 * return value is kept, so each new dialog reuses it.
	 */
	private static int savedPosition;
	private FontMetrics metrics;
	private ELabel nameLabel;
	private ETextField nameField;
	private IconUtil doc;
	private boolean isMaster;

	public RenameDialog(final Frame parent, final IconUtil doc) {
		super(parent, true);
		this.doc = doc;
		// At least one layout must be selected; only the first one supplies the initial name and
		// decides between the master title and the layout title.
		SlideLayout layout = doc.getModel().getSelectedLayouts()[0];
		this.originalName = layout.getName();
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		isMaster =layout.isMaster();
		setTitle(isMaster ? "重命名母版" : "重命名版式");
		this.layoutControls();
	}

	private void layoutControls() {
		nameLabel = isMaster ?new ELabel("母版名称(M):", 'M'): new ELabel("版式名称(L):", 'L');
		this.nameLabel.added(panel, 0, 0);
		nameField = new ETextField(this.originalName, LayoutMetrics.FIELD_WIDTH);
		nameField.added(panel, 0, LayoutMetrics.LABEL_HEIGHT, null, -1, this);
		this.nameField.getTextModel().addTextEventListener(this);
		this.nameField.setLimit(260);
		this.nameLabel.setLabelFor(this.nameField);
		// Both buttons get this text width plus three gaps so that they match. The dialog width is
		// the field width plus one gap plus this button width.
		int width = this.metrics.stringWidth("重命名(R)");
		int buttonWidth = width + LayoutMetrics.GAP * 3;
		ok = new EButton("重命名(R)", 'R',panel, LayoutMetrics.FIELD_WIDTH + LayoutMetrics.GAP, 0,
				buttonWidth, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, LayoutMetrics.FIELD_WIDTH + LayoutMetrics.GAP,
				LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP, this);
		cancel.setSize(width + LayoutMetrics.GAP * 3, LayoutMetrics.BUTTON_HEIGHT);
		this.setButton(ok, cancel);
		this.setDefaultFocus(this.nameField);
		savedPosition = this.init(savedPosition, LayoutMetrics.FIELD_WIDTH + LayoutMetrics.GAP + buttonWidth,
				LayoutMetrics.BUTTON_HEIGHT * 2 + LayoutMetrics.BUTTON_GAP);
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		if (event.getSource() == ok) {
			String name = nameField.getText();
			// A blank or whitespace-only name does nothing and leaves the dialog open.
			if (name != "" && name.trim().length() != 0) {
				SlideLayout[] array = doc.getModel().getSelectedLayouts();

				// If the selection is no longer exactly one layout, the dialog closes without
				// renaming.
				if (array != null && array.length == 1) {

					// A master is compared against all masters, and any other layout only against
					// the layouts under its own master. The identity test skips the layout being
					// renamed, so keeping its own name passes. A clash shows a message and
					// returns, leaving the dialog open.
					if (array[0].isMaster()) {
						SlideLayout[] al = doc.getModel().getMasters();
						for (int i = 0; i < al.length; i++) {
							if (name.equals(al[i].getName())
									&& array[0] != al[i]) {
								MessageBox.showPathMessage(RenameDialog.this,
										"c10127", name, name,
										true);
								return;
							}
						}
					} else {
						GridKey gk = array[0].getMaster();
						SlideLayout[] al = doc.getModel().getLayouts(gk.getId());
						for (int i = 0; i < al.length; i++) {
							if (name.equals(al[i].getName())
									&& array[0] != al[i]) {
								MessageBox.showPathMessage(RenameDialog.this,
										"c10127", name, name,
										true);
								return;
							}
						}
					}

					doc.renameLayout(array[0], name);

				}
				close();

			}
		}

	}

	@Override
	protected void extraAction() {
		// Detaching first stops further text events from reaching updateOkState, which reads
		// nameField and would fail once it is nulled here.
		if (this.nameField != null) {
			this.nameField.getTextModel().removeTextEventListener(this);
			this.nameField = null;
		}
		this.metrics = null;
		this.nameLabel = null;
	}

	@Override
	public void insertUpdate(final TextEvent e) {
		this.updateOkState();
	}

	@Override
	public void removeUpdate(final TextEvent e) {
		this.updateOkState();
	}

	@Override
	public void changedUpdate(final TextEvent e) {
		this.updateOkState();
	}

	@Override
	public void attributeUpdate(final TextEvent e) {
	}

	private void updateOkState() {
		// Example: a field holding three spaces trims to length 0, so the rename button is
		// disabled.
		if (this.nameField.getText() == null || this.nameField.getText().trim().length() == 0) {
			ok.setEnabled(false);
		} else {
			ok.setEnabled(true);
		}
	}

}
