/*
 * Steps the owner editor forward or backward through its view modes, then shows the view matching
 * the owner's step index. It does nothing while the app is closing or when isFlagA4 is false. Mode
 * 0 cycles through the steps, and mode 5 toggles between notes and mode 5.
 */
package app.slide.view;

import app.shape.draw.TextFormatUtils;
import app.sheet.edit5.EditorHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PageStepAction extends AbstractAction {
	private boolean forward;
	final SlideEditorPanel owner;

	public PageStepAction(SlideEditorPanel owner, boolean forward) {
		this.forward = true;
		this.owner = owner;
		this.forward = forward;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (this.owner.getApp().closing)
			return;

		if (!this.owner.isFlagA4())
			return;

		int mode = this.owner.modeState.getMode();

		if (mode == 0) {
			int flag = this.owner.modeState.getFlagValue() == 1 ? 1 : 0;
			int flag1 = this.owner.stepIndex == 0 ? 1 : this.owner.stepIndex;
			int actualMode = 0;
			int totalSteps = 3;
			if (this.owner.modeState.getPageCount() >= 1) {
				if (this.forward) {
					// Forward with step 0 counted as 1: (1+3)%3+1=2, then 2 goes to 3 and 3 goes
					// to 1. Mode 1 becomes 0 when the flag value is 1.
					actualMode = (flag1 + 3) % totalSteps + 1;

					if ((actualMode == 1) && (flag != 0)) {
						actualMode = 0;
					}

					this.owner.setCurrentMode(actualMode);
				} else {
					// Backward subtracts one, so 3 goes to 2 and 2 goes to 1, while 1 gives 0.
					int step = flag1 - 1;
					actualMode = step;

					if ((actualMode == 1) && (flag != 0)) {
						actualMode = 0;
					}

					this.owner.setCurrentMode(actualMode);
					// stepping back from the first mode wraps around to mode 3
					if ((!this.forward) && (step == 0)) {
						this.owner.setCurrentMode(3);
					}
				}

				// On entering mode 1, the selection moves to the line start of the cursor when the
				// cursor is not at the current cell's parent index.
				if (actualMode == 1) {
					if (TextFormatUtils.findParentIndexDefault(this.owner.modeState.getCurrentCell(), this.owner.docView.getDocument()) != this.owner.modeState.getCursorPos()) {
						long v = EditorHelper.getLineStart(this.owner.modeState.getCursorPos(), this.owner.modeState.getCurrentCell());
						this.owner.docView.getSelection().selectCell(v, false, true, false, false);
					}
				}
			} else if ((this.owner.stepIndex == 1) || (this.owner.stepIndex == 0)) {
				this.owner.setCurrentMode(2);
			} else if (this.owner.stepIndex == 2) {
				this.owner.setCurrentMode(flag != 0 ? 0 : 1);
			}

			// Step 2 disables three actions and restores focus before restoring normal mode.
			switch (this.owner.stepIndex) {
			case 0:
				this.owner.showOutlineMode();
				break;
			case 1:
				this.owner.setUndoState(1);
				this.owner.showMode(0);
				this.owner.showNormalMode();
				break;
			case 2:
				this.owner.getApp().getActionManager().setEnabled3(20, false);
				this.owner.getApp().getActionManager().setEnabled3(21, false);
				this.owner.getApp().getActionManager().setEnabled3(37, false);
				this.owner.focusTarget.restoreFocus();
				this.owner.restoreNormalMode();
				break;
			case 3:
				this.owner.showSorterMode();
			}
		} else if (mode == 5) {
			if (this.owner.getCurrentMode() == 5) {
				this.owner.showNotesMode();
			} else {
				this.owner.showMode(5);
			}
		}
	}
}
