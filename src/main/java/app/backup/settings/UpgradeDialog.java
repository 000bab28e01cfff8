/*
 * Shows a modal-style dialog for online upgrade settings: manual or automatic upgrade, a check
 * frequency and an upgrade address. initDialog snapshots the current values from the application
 * options into the static saved fields and copies them into the static working fields. It then
 * lays out the controls, fills them from the working fields and shows the dialog. Pressing OK
 * writes the controls back into the static working fields only; the dialog does not write them
 * back to the options. Selecting a radio button enables the frequency combo only for automatic
 * upgrade.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import layout.dialog.DialogMetrics;

import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UpgradeDialog extends EDialog implements ActionListener,
		EButtonGroupListener {

	/**
	 * Remembered across instances: it is passed to super.init and replaced by the value that init
	 * returns.
	 */
	static int windowHeight;

	ETitle upgradeTitle;

	ETitle autoTitle;

	ERadioButton autoUpgradeRadio;

	ERadioButton manualUpgradeRadio;

	EButtonGroup upgradeGroup;

	EComboBox frequencyCombo;

	ETextField upgradeAddressField;

	String[] frequencyItems;

	ConfirmableDialog parentDialog;

	/**
	 * Values read from the options each time the dialog opens; the non-saved statics below start
	 * equal to them and change only when OK is pressed.
	 */
	public static boolean savedAutoUpgrade;

	public static int savedFrequency;

	public static String savedAddress;

	public static boolean autoUpgrade;

	public static int frequency;

	public static String address;

	public UpgradeDialog(AppContext2 app, Dialog parent, boolean modal) {
		super(parent, modal);
		// The parent must be a ConfirmableDialog, or this cast throws; the Frame constructor
		// leaves parentDialog null.
		this.parentDialog = (ConfirmableDialog) parent;
		this.setTitle("在线升级选项");
		initDialog(app);
	}

	public UpgradeDialog(AppContext2 app, Frame parent) {
		super(parent, true);
		this.setTitle("在线升级选项");
		initDialog(app);
	}

	private void initDialog(AppContext2 app) {
		// Opening the dialog marks the parent options dialog as dirty.
		if (parentDialog != null && !parentDialog.dirty) {
			parentDialog.dirty = true;
		}
		savedAutoUpgrade = app.getOptions()
				.isAutoUpgrade();
		savedFrequency = app.getOptions().getFrequency();
		savedAddress = app.getOptions().getServerHost();
		autoUpgrade = savedAutoUpgrade;
		frequency = savedFrequency;
		address = savedAddress;
		final int n = LayoutMetrics.GAP;
		int n2 = 0;
		final FontMetrics fm = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);
		final int labelCount = n + LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.GAP
				+ fm.stringWidth("关闭自动升级，我将手动升级(T)");
		final int comboWidth = Math.max(
				Math.max(
						Math.max(fm.stringWidth("每天"),
								fm.stringWidth("每周")),
						fm.stringWidth("每月"))
						+ 2 * LayoutMetrics.CONTROL_HEIGHT, DialogMetrics.SHORT_COMBO_WIDTH);
		final int labelWidth = LayoutMetrics.GAP + fm.stringWidth("频率(F):");
		final int n3 = n + labelWidth + comboWidth;
		final int stringWidth = fm.stringWidth("在线升级选项");
		final int n4 = LayoutMetrics.BUTTON_HEIGHT;
		int n5;
		// The title-bar allowance is 7 button heights on OS 1 and 4 elsewhere.
		if (UIConstants.OS == 1) {
			n5 = 7;
		} else {
			n5 = 4;
		}
		// The dialog width is the largest of the minimum width, the radio row, the frequency row
		// and the title allowance.
		final int max = Math.max(DialogMetrics.MIN_DIALOG_WIDTH,
				Math.max(labelCount, Math.max(n3, stringWidth + n4 * n5)));
		this.frequencyItems = new String[] {
				"每天",
				"每周",
				"每月" };
		this.upgradeTitle = new ETitle("升级设置",
				max);
		this.upgradeTitle.added(this.panel, 0, n2);
		n2 += LayoutMetrics.TITLE_HEIGHT;
		this.manualUpgradeRadio = new ERadioButton(
				"关闭自动升级，我将手动升级(T)", false, 'T');
		this.manualUpgradeRadio.added(this.panel, n, n2);
		n2 += LayoutMetrics.RADIO_HEIGHT;
		this.autoUpgradeRadio = new ERadioButton(
				"自动升级(U)", false, 'U');
		this.autoUpgradeRadio.added(this.panel, n, n2);
		// The group order fixes the indices: 0 is manual upgrade and 1 is automatic, which the
		// later index checks rely on.
		this.upgradeGroup = new EButtonGroup(new ERadioButton[] {
				this.manualUpgradeRadio, this.autoUpgradeRadio }, this, this);
		n2 += LayoutMetrics.RADIO_HEIGHT;
		final int stringWidth2 = fm.stringWidth("升级地址(A):");
		final ELabel label = new ELabel("升级地址(A):", 'A');
		this.upgradeAddressField = new ETextField("", max - n * 2
				- stringWidth2);
		this.upgradeAddressField.added(this.panel, n, n2,
				label, stringWidth2 + LayoutMetrics.GAP, this);
		n2 += LayoutMetrics.FIELD_ROW_HEIGHT;
		this.autoTitle = new ETitle("自动升级设置",
				max);
		this.autoTitle.added(this.panel, 0, n2);
		n2 += LayoutMetrics.TITLE_HEIGHT;
		this.frequencyCombo = new EComboBox(this.frequencyItems, comboWidth);
		this.frequencyCombo.added(this.panel, n, n2,
				new ELabel("频率(F):", 'F'), labelWidth, this);
		n2 += LayoutMetrics.CONTROL_HEIGHT + LayoutMetrics.BUTTON_TOP_GAP;
		final int n6 = max - LayoutMetrics.BUTTON_WIDTH;
		this.cancel = new EButton("取消", this.panel,
				n6, n2, this);
		this.ok = new EButton("确定", this.panel, n6
				- (LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP), n2, this);
		n2 += LayoutMetrics.BUTTON_HEIGHT;
		// The controls are filled only after super.init, and show is called last, once everything
		// is set.
		UpgradeDialog.windowHeight = super.init(
				UpgradeDialog.windowHeight, max, n2);
		this.ok.addActionListener(this);
		this.upgradeGroup.setSelectIndex(UpgradeDialog.autoUpgrade ? 1 : 0);
		this.frequencyCombo.setSelectedIndex(UpgradeDialog.frequency);
		this.frequencyCombo.setEnabled(UpgradeDialog.autoUpgrade);
		this.upgradeAddressField.setText(UpgradeDialog.address);
		this.show();
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		if (actionEvent.getSource() == this.ok) {
			// OK stores the selection in the static working fields and closes the dialog.
			UpgradeDialog.autoUpgrade = (this.upgradeGroup.getSelectIndex() == 1);
			UpgradeDialog.frequency = this.frequencyCombo.getSelectedIndex();
			UpgradeDialog.address = this.upgradeAddressField.getText();
			this.close();
		}
	}

	@Override
	public void selected(final EButtonGroup eButtonGroup, final int n) {
		if (eButtonGroup == this.upgradeGroup) {
			this.frequencyCombo.setEnabled(n == 1);
		}
	}

	@Override
	protected void extraAction() {
		// Removes this dialog's listeners and drops its control references when the dialog is torn
		// down.
		this.ok.removeActionListener(this);
		this.upgradeGroup.removeEButtonGroupListener(this);
		this.upgradeTitle = null;
		this.autoTitle = null;
		this.autoUpgradeRadio = null;
		this.manualUpgradeRadio = null;
		this.upgradeGroup = null;
		this.frequencyCombo = null;
	}

}
