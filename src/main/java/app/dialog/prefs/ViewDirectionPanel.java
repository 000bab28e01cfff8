/*
 * Adds a sheet direction section to a language options panel: a default direction pair of radio
 * buttons and a checkbox that shows the current sheet right to left. Whether these controls can be
 * enabled comes from two action-manager flags read in loadSettings. The superclass supplies the
 * layout hook, the mode change hook and the enable switch, which this class overrides. On apply,
 * only values that differ from the loaded ones are written and, when tracking is on, recorded.
 */
package app.dialog.prefs;

import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.options.proofing.LanguageOptionPanel;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import app.macro.support.tracking.DocumentTracker;

public class ViewDirectionPanel extends LanguageOptionPanel {

	private boolean directionEnabled;
	private boolean checkEnabled;

	public ViewDirectionPanel(AppContext2 app, EDialog owner) {
		super(app, owner);
	}
	
	@Override
	protected int getExtraHeight(int y) {
		
		int x = LayoutMetrics.margin + LayoutMetrics.gap;

		int fieldWidth = dialog.addLabel("\u67E5\u770B\u65B9\u5411", this, x, y);
		
		y += fieldWidth;
		
		// The width past the indent is split into fifths; the radios sit at one and two fifths.
		int dx = (DialogMetrics2.panelWidth - DialogMetrics2.indent) / 5;
		
		new ELabel("默认").added(this, DialogMetrics2.indent * 2, y);
		
		leftToRightButton = new ERadioButton("从左向右(L)", direction == 0, 'L');
		leftToRightButton.added(this, dx, y);
		
		rightToLeftButton = new ERadioButton("从右向左(R)", direction == 1, 'R');
		rightToLeftButton.added(this, dx * 2, y);
		
		// Index 0 is left to right and 1 right to left, matching the direction values 0 and 1 used
		// for the start state.
		directionGroup = new EButtonGroup(new ERadioButton[] { leftToRightButton, rightToLeftButton },
				dialog, null);

		y += (LayoutMetrics.buttonHeight + LayoutMetrics.margin);
		viewCurrentCheck = new ECheckBox("从右向左查看当前工作表(W)", viewCurrentTable, 'W', dialog);
		viewCurrentCheck.added(this, dx + UIConstants.DPIAdjust(2), y);
		
		y += (LayoutMetrics.fieldHeight + LayoutMetrics.margin);

		
		return y;
	}

	@Override
	public void loadSettings() {
		super.loadSettings();
		
		// These two action states decide later, in setControlsEnabled, whether the radios and the
		// checkbox can be used.
		directionEnabled = application.getActionManager().isEnabled3(326);
		checkEnabled = application.getActionManager().isEnabled3(327);
		
		viewCurrentTable = application.getOptions().isSheetRightToLeft(application);
		direction = application.getOptions().getDefaultDirection();
	}

	@Override
	protected void onModeChanged(boolean rtl) {
		// A right-to-left mode selects index 1 and ticks the checkbox; left to right selects index
		// 0 and clears it.
		directionGroup.setSelectIndex(rtl ? 1 : 0);
		viewCurrentCheck.setSelected(rtl);
	}
	
	@Override
	public void applySettings() {
		super.applySettings();

		boolean auth = application.isTracking();

		// Compared with the state loaded in loadSettings, so an unchanged checkbox writes nothing.
		boolean selected = viewCurrentCheck.isSelected();
		if (selected != viewCurrentTable) {
			application.getOptions().setSheetRightToLeft(application, selected);

			if (auth)
				DocumentTracker.recordSheetRightToLeft(selected);
		}

		// The group index is stored as the default direction, 0 or 1.
		int sel = directionGroup.getSelectIndex();
		if (sel != direction) {
			application.getOptions().setDefaultDirection(application, sel);

			if (auth)
				DocumentTracker.trackDefaultDirection(sel);
		}
	}
	
	@Override
	public void refreshControls() {
		super.refreshControls();
		
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);

		/** 仅在启用多语言支持时，根据开关设置是否可用。 */
		if (!multiLanguage) {
			// Without multi-language support the enabled argument is ignored and only the action
			// states count.
			leftToRightButton.setEnabled(directionEnabled);
			rightToLeftButton.setEnabled(directionEnabled);
			viewCurrentCheck.setEnabled(checkEnabled);
		} else {
			// With multi-language support a control is usable only if both the argument and its
			// action state allow it.
			leftToRightButton.setEnabled(enabled && directionEnabled);
			rightToLeftButton.setEnabled(enabled && directionEnabled);
			viewCurrentCheck.setEnabled(enabled && checkEnabled);
		}
	}
	
	@Override
	public void clearReference() {
		super.clearReference();
		// dialog is nulled here after the base cleanup, along with this panel's controls.
		dialog = null;

		leftToRightButton = null;
		rightToLeftButton = null;

		viewCurrentCheck = null;
		directionGroup = null;
	}

	private ERadioButton leftToRightButton;
	private ERadioButton rightToLeftButton;

	private ECheckBox viewCurrentCheck;
	private boolean viewCurrentTable;
	private EButtonGroup directionGroup;

	private int direction;

}
