/*
 * Builds the upgrade page of the options dialog. loadSettings reads the server host, the frequency
 * index and the auto-upgrade flag, and layoutControls seeds a two-button radio group, an address
 * field, a frequency combo and an upgrade-now button from them. Choosing a radio button enables or
 * disables the address and frequency controls, and the button starts an upgrade through
 * FrameModel. applySettings writes all three values back on every call.
 */
package app.options.proofing;

import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.settings.DocumentSettings;
import app.shape.menu.FrameModel;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import ui.dialog.DialogMetrics2;

public class UpgradePanel extends EPanel implements OptionPanel, ActionListener, PopupMenuListener {

	protected int upgradeOption;
	
	protected AppContext2 app;
	
	protected OptionDialog dialog;
	
	private ERadioButton manualUpgradeRadio;
	private ERadioButton autoUpgradeRadio;
	private EButtonGroup upgradeGroup;
	private ETextField upgradeUrlField;
	private EComboBox upgradeFreqCombo;
	private EButton upgradeNowButton;
	
	protected boolean autoUpgrade;
	protected String upgradeUrl;
	protected int upgradeFrequency; 

	/**
	 * dialog must be assigned before loadSettings, which reads the settings through dialog.app;
	 * the cast fails for any other EDialog.
	 */
	public UpgradePanel(AppContext2 app, EDialog dialog) {
		this.app = app;
		this.dialog = (OptionDialog) dialog;
		loadSettings();
		layoutControls();
		refreshControls();
		setSize(getSize());
	}
	
	@Override
	public void layoutControls() {
        setLayout(null);
        int left, top;
        left = LayoutMetrics.gap + LayoutMetrics.margin;
        top = LayoutMetrics.gap + LayoutMetrics.margin;

        top += dialog.addLabel("升级选项", this, left, top);        
        // The manual button is group index 0 and the automatic one is index 1; applySettings
        // relies on that order.
        manualUpgradeRadio = new ERadioButton("关闭自动升级，我将手动升级", !autoUpgrade, 'I');
        manualUpgradeRadio.added(this, left, top);
        manualUpgradeRadio.addActionListener(this);
        
        top += LayoutMetrics.radioHeight;
        autoUpgradeRadio = new ERadioButton("自动升级", autoUpgrade, 'D');
        autoUpgradeRadio.added(this, left, top);
        autoUpgradeRadio.addActionListener(this);
        
        upgradeGroup = new EButtonGroup(new ERadioButton[] {manualUpgradeRadio, autoUpgradeRadio}, dialog, null);
        top += LayoutMetrics.radioHeight + LayoutMetrics.gap;
        
        FontMetrics fontMetrics = FontCache.getFontMetrics(UIConstants.FONT);
        // Both field labels share the wider label width plus an indent, so the field and the combo
        // line up.
        int labelMaxWidth = Math.max(fontMetrics.stringWidth("升级频率:"), fontMetrics.stringWidth("升级地址:")) + DialogMetrics2.indent;
        
        upgradeUrlField = new ETextField(upgradeUrl, DialogMetrics2.fieldWidth);
        ELabel el =  new ELabel("升级地址:");
        upgradeUrlField.added(this, left, top, el, labelMaxWidth, dialog);
        dialog.registerTextField(upgradeUrlField, this, DialogMetrics2.fieldWidth);
        
        upgradeUrlField.setLimit(100);
        top += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        
        String[] freqStr = new String[] { "每天", "每周", "每月" };
        int maxWidth = LayoutMetrics.comboPadding * 2 + Math.max(fontMetrics.stringWidth(freqStr[0]), Math.max(fontMetrics.stringWidth(freqStr[1]), fontMetrics.stringWidth(freqStr[2])));
        upgradeFreqCombo = new EComboBox(freqStr, maxWidth);
        upgradeFreqCombo.added(this, left, top, new ELabel("升级频率:"), fontMetrics.stringWidth("默认保存类型(D):") + LayoutMetrics.labelGap, dialog);

        // Selected before addActionListener, so the stored index does not raise an action.
        upgradeFreqCombo.setSelectedIndex(upgradeFrequency);
        upgradeFreqCombo.addActionListener(this);
        upgradeFreqCombo.addPopupMenuListener(this);
        
        top += LayoutMetrics.rowHeight + 2 * LayoutMetrics.gap;
        
        // The button width is 120 adjusted for screen DPI.
        maxWidth = UIConstants.DPIAdjust(120);
        upgradeNowButton = new EButton("立即升级", 'U', this, left, top, maxWidth, dialog);
        upgradeNowButton.addActionListener(this);
        upgradeNowButton.setFocusable(false);
        
        top += LayoutMetrics.buttonHeight + LayoutMetrics.labelGap;
        
        // Matches the state that actionPerformed sets when the manual button is chosen.
        if (!autoUpgrade) {
        	upgradeUrlField.setEnabled(false);
        	upgradeFreqCombo.setEnabled(false);
        }
	}
	
	@Override
	public void refreshControls() {
	}

	@Override
	public void loadSettings() {
		DocumentSettings docSets = dialog.app.getOptions();
		upgradeUrl = docSets.getServerHost();
		upgradeFrequency = docSets.getFrequency();
		autoUpgrade = docSets.isAutoUpgrade();
	}

	@Override
	public Dimension getSize() {
		
		// Fixed size, not derived from the layout.
		return new Dimension(DialogMetrics2.panelWidth, DialogMetrics2.panelHeight);
	}

	@Override
	public void applySettings() {
		DocumentSettings  docSets = dialog.app.getOptions();
		docSets.setServerHost(upgradeUrlField.getText());
		docSets.setFrequency(upgradeFreqCombo.getSelectedIndex());
		docSets.setAutoUpgrade(1 == upgradeGroup.getSelectIndex());
	}

	@Override
	public boolean isApplicable() {
		boolean canbe = true;
		return canbe;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == upgradeNowButton) {
			FrameModel.launchUpgrade(app, true);
		} else if (source == manualUpgradeRadio || source == autoUpgradeRadio) {
			if (autoUpgradeRadio.isSelected()) {
				upgradeUrlField.setEnabled(true);
				upgradeFreqCombo.setEnabled(true);
				repaint();
			} else {
				upgradeUrlField.setEnabled(false);
				upgradeFreqCombo.setEnabled(false);
				
				repaint();
			}
		}
	}
	
	@Override
	public void clearReference() {
		super.clearReference();
		app = null;
		dialog = null;
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
	}

}
