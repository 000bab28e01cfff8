/*
 * Builds the save page of an options dialog. The constructor reads stored values into snapshot
 * fields, lays out check boxes, a spinner and a combo box at absolute positions seeded from those
 * snapshots, and records the resulting height for getSize. While the dialog is open, listeners
 * keep dependent controls in step: the timed-save check enables the interval spinner, and the
 * default-type combo drives the close-prompt check. isApplicable validates the interval, and
 * applySettings writes only the values that differ from their snapshots, mirroring them through
 * DocumentTracker when sync is enabled. When UIConstants.OS is 1, a proxy section is added, and
 * applying it passes registration data to Binder.
 */
package app.options.proofing;

import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.backup.settings.BackupConfig;
import app.backup.settings.Binder;
import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import ui.dialog.DialogMetrics2;

public class SaveOptionPanel extends EPanel implements OptionPanel, ActionListener, ChangeListener, PopupMenuListener {

	protected AppContext2 host;
	
	protected OptionDialog dialog;
	
	/**
	 * Shared by the close-prompt check box and the message boxes shown on a type change, so the
	 * message names the same option as the label.
	 */
	private String closePrompt = "关闭文件时提示保存星云办公 文件(C)";
	private String defaultFormatText = "读入 Microsoft Office 文件默认保存为原格式(S)";
	
	/**
	 * Measured once and used to place a control just past a label's drawn width, as for the
	 * spinner and the proxy field.
	 */
	private FontMetrics fontMetrics = FontCache.getFontMetrics(UIConstants.FONT);
	
	/**
	 * Set by layoutControls to the y below the last row, and reported by getSize as the height; it
	 * grows when the proxy section is added.
	 */
	protected int panelHeight;
	
	private ECheckBox propertiesCheck;
	private ECheckBox macroSaveCheck;
	private ECheckBox autoCompressCheck;
	private ECheckBox timedSaveCheck;
	private ESpinner intervalSpinner;
	private ECheckBox renameCheck;
	private EComboBox defaultTypeCombo;
	private ECheckBox readOfficeFormatCheck;
	private ECheckBox closePromptCheck;
	private ECheckBox proxyCheck;
	private ETextField proxyField;
	
	/**
	 * Snapshots filled by loadSettings; applySettings compares each one with its control and
	 * writes only on a difference.
	 */
	private boolean promptPropertiesSave;
	private boolean macroSave;
	private boolean autoCompress;
	private boolean timedSave;
	private int saveInterval;
	private boolean renameOnSaveAs;
	private int defaultTypeIndex;

	/**
	 * Set by popupMenuCanceled and cleared by the next combo action, which then skips the
	 * type-change handling.
	 */
	private boolean popupCanceled;
	/**
	 * Starts true; actionPerformed clears it for a combo action that arrives while browsing the
	 * popup or after a cancel, and onTypeChanged acts only while it is false, setting it back to
	 * true.
	 */
	private boolean ignoreComboChange = true;
	
	private boolean readOfficeFormat;
	private boolean closePromptEnabled;
	private boolean fileFlag;
	
	private boolean proxyEnabled;
	/**
	 * True when host.limitMode is positive; some controls are then placed at x =
	 * Integer.MAX_VALUE, outside the panel, and their rows take no height.
	 */
	private boolean limitedMode;
	
	/**
	 * loadSettings must run first because layoutControls seeds the controls from the snapshots;
	 * getSize is read after layout so that setSize gets the computed panelHeight.
	 */
	public SaveOptionPanel(AppContext2 host, EDialog dg) {
		this.host = host;
		// The cast throws ClassCastException for any other EDialog; layout needs OptionDialog's
		// addLabel and registerTextField.
		dialog = (OptionDialog) dg;
		loadSettings();
		layoutControls();
		refreshControls();
		setSize(getSize());
	}
	
	@Override
	public void layoutControls() {
        setLayout(null);
        int x, y;
        x = LayoutMetrics.gap + LayoutMetrics.margin;
        y = LayoutMetrics.gap + LayoutMetrics.margin;

        y += dialog.addLabel("保存文件", this, x, y);
        // Rows under the first heading are indented; the next heading subtracts the indent again.
        x += DialogMetrics2.indent;

        y = addSaveOptions(x,y);

        // In limited mode the heading is skipped, and the next two checks are still created,
        // because other methods read them, but are placed off the panel.
        if (!limitedMode){
        	y += dialog.addLabel("保存 Microsoft Office 文件设置", this, x - DialogMetrics2.indent, y);
        }
        readOfficeFormatCheck = new ECheckBox(defaultFormatText, readOfficeFormat, 'S', dialog);
        readOfficeFormatCheck.added(this, limitedMode ? Integer.MAX_VALUE : x, y);
        
        // Both checks share one y in limited mode, since neither is visible.
        y += limitedMode ? 0 : LayoutMetrics.rowHeight;
        closePromptCheck = new ECheckBox(closePrompt, closePromptEnabled, 'C', dialog);
        closePromptCheck.added(this, limitedMode ? Integer.MAX_VALUE : x, y);
    	y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        
    	// Height without the proxy section; it is overwritten below when that section exists.
    	panelHeight = y;
        // On other OS values proxyCheck and proxyField stay null, which is why applySettings,
        // reportSettings and stateChanged test for null.
        if (UIConstants.OS == 1) {
        	y += dialog.addLabel("代理服务选项", this, LayoutMetrics.gap + LayoutMetrics.margin, y );
        	proxyCheck = new ECheckBox("使用代理服务(P)", proxyEnabled, 'P', dialog);
        	proxyCheck.added(this, x, y);
        	
        	proxyField = new ETextField(host.getOptions().getLicenseType(), DialogMetrics2.shortFieldWidth);
        	// Puts the field after the check box's measured label width plus rowHeight and an
        	// indent.
        	x += LayoutMetrics.rowHeight + fontMetrics.stringWidth("使用代理服务(P)") + DialogMetrics2.indent;
        	proxyField.added(this, x, y);
        	dialog.registerTextField(proxyField, this, DialogMetrics2.shortFieldWidth);
        	
        	y += LayoutMetrics.rowHeight + LayoutMetrics.gap;

        	ELabel tip = new ELabel("例如：127.0.0.1: 8080");
        	x = LayoutMetrics.gap + LayoutMetrics.margin + DialogMetrics2.indent;
        	tip.added(this, x, y);
        	// The field is editable only while the proxy is enabled; stateChanged keeps it in
        	// step.
        	proxyField.setEnabled(proxyEnabled);
        	
        	panelHeight = y + LayoutMetrics.rowHeight + LayoutMetrics.gap;
    		
        	proxyCheck.addChangeListener(this);
        }
        
    }
	
	/**
	 * Adds each row one rowHeight below the last, starting at (x, y), and returns the y below the
	 * combo plus a gap. Protected so a subclass can change the rows.
	 */
	protected int addSaveOptions(int x, int y) {
		
		propertiesCheck = new ECheckBox("提示保存文件属性(T)", promptPropertiesSave, 't', dialog);
    	propertiesCheck.added(this, x, y);
    	
    	y += LayoutMetrics.rowHeight;
    	macroSaveCheck = new ECheckBox("保存宏运行文件(E)", macroSave, 'e', dialog);
    	macroSaveCheck.added(this, x, y);
    	
    	y += LayoutMetrics.rowHeight;
    	autoCompressCheck = new ECheckBox("自动进行文件压缩(A)", autoCompress, 'A', dialog);
    	autoCompressCheck.added(this, x, y);
    	
    	y += LayoutMetrics.rowHeight;
    	timedSaveCheck = new ECheckBox("定时保存时间间隔(I):", timedSave, 'I', dialog);
    	timedSaveCheck.added(this, x, y);
    	
    	intervalSpinner = new ESpinner(saveInterval, 1, DialogMetrics2.spinnerWidth);
    	// Same 1 to 120 range that isApplicable checks before applying.
    	intervalSpinner.setLimit(1.0, 120.0, true, false, saveInterval);
    	// Example: with rowHeight 20, a label width of 100 and labelGap 5, the spinner starts at x
    	// + 125.
    	int spinnerX = x + LayoutMetrics.rowHeight + fontMetrics.stringWidth("定时保存时间间隔(I):") + LayoutMetrics.labelGap;
    	intervalSpinner.added(this, spinnerX, y, null, 0, dialog);
    	// Enabled only while timed save is checked; applySettings and isApplicable skip a disabled
    	// spinner.
    	intervalSpinner.setEnabled(timedSave);
    	
    	//伴随标签用以显示单位“分钟”
    	ELabel el = new ELabel("分钟(U)", 'U');
    	el.added(this, spinnerX + DialogMetrics2.spinnerWidth + LayoutMetrics.labelGap, y);
    	el.setLabelFor(intervalSpinner);
    	
    	// offsetY returns y unchanged here; it is a hook for shifting the rows that follow.
    	y = offsetY(y + LayoutMetrics.rowHeight);
    	renameCheck = new ECheckBox("另存时自动改名(L)", renameOnSaveAs, 'L', dialog);
    	renameCheck.added(this, x, y);
    	y += LayoutMetrics.rowHeight;
    	
    	String eio = "星云办公 文件(*.eio)";
    	
    	String[] fileTypes;
    	// Three entries normally, five when the feature is enabled; the selected index is stored
    	// as is, so the order of entries fixes the meaning of each stored index.
    	if (!DocumentFileKit.isFeatureEnabled()) {
    		fileTypes = new String[3];
    		fileTypes[0] = eio;
        	fileTypes[1] = "Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)";
            fileTypes[2] = "Microsoft Office 文件(*.doc;*.xls;*.ppt)";
            
    	} else {
    		fileTypes = new String[5];
    		fileTypes[0] = eio;
    		fileTypes[1] = "Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)";
    		fileTypes[2] = "Microsoft Office 文件(*.doc;*.xls;*.ppt)";
    		fileTypes[3] = "中文办公软件格式(*.uof)";
    		fileTypes[4] = "中文软件标准格式 2.0 (*.uot; *.uos; *.uop)";
    	}
    	// Width is the widest entry plus padding on both sides.
    	int maxWidth = LayoutMetrics.comboPadding * 2;
    	if (fileTypes.length == 5) {
        	maxWidth += Math.max(fontMetrics.stringWidth(fileTypes[0]), Math.max(fontMetrics.stringWidth(fileTypes[1]), Math.max(fontMetrics.stringWidth(fileTypes[2]), Math.max(fontMetrics.stringWidth(fileTypes[3]), fontMetrics.stringWidth(fileTypes[4])))));
    	} else {
    		maxWidth += Math.max(fontMetrics.stringWidth(fileTypes[0]), Math.max(fontMetrics.stringWidth(fileTypes[1]), fontMetrics.stringWidth(fileTypes[2])));
    	}
    	
    	// Clamped so the label and the combo fit within panelWidth.
    	maxWidth = Math.min(maxWidth, DialogMetrics2.panelWidth - 3 * DialogMetrics2.indent - LayoutMetrics.comboPadding - fontMetrics.stringWidth("默认保存类型(D):"));
    	defaultTypeCombo = new EComboBox(fileTypes, maxWidth);
    	ELabel tipLabel = new ELabel("默认保存类型(D):", 'D');
    	
    	defaultTypeCombo.added(this, limitedMode ? Integer.MAX_VALUE : x, y, tipLabel, fontMetrics.stringWidth("默认保存类型(D):") + LayoutMetrics.labelGap, dialog);
    	y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
    	
    	// Selected before addActionListener, so the initial selection does not reach this panel's
    	// handler.
    	defaultTypeCombo.setSelectedIndex(defaultTypeIndex);
		
    	timedSaveCheck.addActionListener(this);
    	defaultTypeCombo.addActionListener(this);
    	defaultTypeCombo.addPopupMenuListener(this);
    	
		return y;
	}
	
	/**
	 * Identity hook used by addSaveOptions after the timed-save row.
	 */
	public int offsetY(int y) {
		return y;
	}
	
	@Override
	public void loadSettings() {
		DocumentSettings docSets = host.getOptions();
		promptPropertiesSave = docSets.isRemindEnabled();
		macroSave = docSets.isConfirmOnClose();
		autoCompress = docSets.isNotifyEnabled();
		timedSave = docSets.isAutoRecover(host.getAppIndex());
		saveInterval = docSets.getAutoRecoverInterval(host.getAppIndex());
		renameOnSaveAs = docSets.getFlag37();
		defaultTypeIndex = docSets.getZoomMode();
		readOfficeFormat = docSets.isOpenLast();
		closePromptEnabled = docSets.isAutoCorrect2();
        fileFlag = host.getOptions().isRegisteredCopy();
        limitedMode = host.limitMode > 0 ? true : false;
        
        proxyEnabled = host.getOptions().isActivated();
	}
	
	@Override
	public Dimension getSize() {
		return new Dimension(DialogMetrics2.panelWidth, panelHeight);
	}

	/**
	 * Runs the same index handling as the combo branch of actionPerformed, but only while
	 * ignoreComboChange is false, resetting it to true so it runs once for each time the flag is
	 * cleared. A negative index, meaning no selection, changes nothing.
	 */
	protected void onTypeChanged(){
		if(!ignoreComboChange){
			ignoreComboChange = true;
			int type = defaultTypeCombo.getSelectedIndex();
			if (type < 0) {
				return;
			}
			boolean choice = (type == 0 ? true : false);
			// For index 0 the enabled state is overridden just below to follow the format check.
			closePromptCheck.setEnabled(!choice);
			if (choice) {
				closePromptCheck.setEnabled(readOfficeFormatCheck.isSelected());
				closePromptCheck.setSelected(true);
			} else {
				MessageBox.showMessage(dialog, "w10973", this.closePrompt, "");
			}
		}
	}
	
	@Override
	public void applySettings() {
		DocumentSettings docSets = host.getOptions();
		boolean saveProperties = propertiesCheck.isSelected();
		if (promptPropertiesSave != saveProperties) {
			// This setting is written through the host-aware setRemindEnabledForAll instead of a
			// plain setter.
			docSets.setRemindEnabledForAll(host, saveProperties);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncRemindEnabled(saveProperties);
			}
		}

		//对于保存执行宏的文件
		boolean saveMacro = macroSaveCheck.isSelected();
		if (macroSave != saveMacro) {
			docSets.setConfirmOnClose(saveMacro);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncConfirmOnClose(saveMacro);
			}

		}
		
		//自动进行文件压缩
		boolean autoCompressFile = autoCompressCheck.isSelected();
		if (autoCompress != autoCompressFile) {
			docSets.setNotifyEnabled(autoCompressFile);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncNotifyEnabled(autoCompressFile);
			}

		}
		
		//关闭文件时提示保存文件
		boolean closeSaveEnalbed = closePromptCheck.isSelected();
		if (closePromptEnabled != closeSaveEnalbed) {
			docSets.setAutoCorrect2(closeSaveEnalbed);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncAutoCorrect2(closeSaveEnalbed);
			}

		}
		
		//读入 Microsoft Office 文件默认保存为原格式
		boolean readFormat = readOfficeFormatCheck.isSelected();
		if(readOfficeFormat != readFormat){
			docSets.setOpenLast(readFormat);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncOpenLast(readFormat);
			}
		}
		
		//默认保存类型
		int docType = defaultTypeCombo.getSelectedIndex();
		if (defaultTypeIndex != docType) {
			docSets.setZoomMode(docType);
			if (host.isSyncEnabled()) {
				DocumentTracker.syncZoomMode(docType);
			}

		}
		
		//定时保存时间间隔
		boolean isTimedSave = timedSaveCheck.isSelected();
		if (timedSave != isTimedSave) {
			// Timed save is stored per application index, like the interval below.
			docSets.setAutoRecover(host.getAppIndex(), isTimedSave);
			host.isSyncEnabled();
		}
		// The interval is written only while timed save is checked; isApplicable has already
		// checked the 1 to 120 range, and the cast drops any fraction.
		if (intervalSpinner.isEnabled()) {
			int intel = (int) intervalSpinner.getValue();
			if (saveInterval != intel) {
				docSets.setAutoRecoverInterval(host.getAppIndex(), intel);
				host.isSyncEnabled();
			}
		}
		
		//另存时自动改名
		boolean reName = renameCheck.isSelected();
		// Unlike the settings above, this one is not passed to DocumentTracker.
		if (renameOnSaveAs != reName) {
			docSets.setFlag37(reName);
		}
		
		
		// Only when the proxy controls exist (OS 1); reportSettings reads the check and field
		// directly, and Binder.setProxy receives the trimmed field text.
		if (this.proxyCheck != null) {
			boolean activated = host.getOptions().isActivated();
			boolean enabled = this.proxyCheck.isSelected();
			String proxy = this.proxyField.getText().trim();
			
			reportSettings();
			if (this.proxyCheck.isSelected() != activated || this.proxyCheck.isSelected()) {
				reportSettings();
			}
			Binder.setProxy(enabled, proxy);
		}
	}
	
	
	@Override
	public boolean isApplicable() {
		boolean ok = true;
		if (intervalSpinner.isEnabled()) {
			ok = checkSpinnerRange(intervalSpinner, 1, 120, false);
			if (!ok) {
				return ok;
			}
		}
		
		return ok;
	}
	
	/**
	 * Rejects text that contains '.', or a NaN value unless allowEmpty is set and the text is
	 * empty, then checks the inclusive range. Example: "0" parses to 0 < 1 and shows w10327 with
	 * formatRange(1, 120); "2.5" fails the first test. On failure it selects the text and
	 * refocuses the spinner.
	 */
	private boolean checkSpinnerRange(ESpinner spinner, int from, int to, boolean allowEmpty) {
		String text = spinner.getEditor().getText().trim();
		float value = (float)spinner.getValue(true);
		// NaN is detected through its string form, since NaN never equals itself.
		if ((text.indexOf('.') > -1) || (String.valueOf(value).trim().equals("NaN") && ((text.length() > 0) || !allowEmpty))) {
			spinner.getEditor().selectAll();
			MessageBox.show( "w10085");
			spinner.requestFocus();
			return false;
		}
		if ((value > to) || (value < from)) {
			spinner.getEditor().selectAll();
			MessageBox.showMessage("w10327",
					DlgUtility.formatRange(from, to), "");
			spinner.requestFocus();
        	return false; 			
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == timedSaveCheck) {
			// The spinner's enabled state follows the check, and that gates both validation and
			// writing.
			intervalSpinner.setEnabled(timedSaveCheck.isSelected());
		} else if (source == readOfficeFormatCheck) {
			boolean choice = readOfficeFormatCheck.isSelected();
			if(choice){
				MessageBox.showPathMessage(dialog, "w10997", this.defaultFormatText, this.closePrompt, true);
			}
			if(defaultTypeCombo.getSelectedIndex() == 0){
				if(!choice){
					closePromptCheck.setSelected(!choice);
				}
				closePromptCheck.setEnabled(choice);
			}
		} else if(source == defaultTypeCombo){
			// A combo action that comes while the popup is open with no modifiers, or right after
			// a cancel, is only recorded by clearing both flags; any other combo action is handled
			// at once.
			if (popupCanceled || (defaultTypeCombo.isPopupVisible() && e.getModifiers() == 0)) {
				ignoreComboChange = false;
				popupCanceled = false;
				return;
			}
			ignoreComboChange = true;
			int type = defaultTypeCombo.getSelectedIndex();
			if (type < 0) {
				return;
			}
			// Example: index 2 enables the close-prompt check and shows w10973; index 0 selects it
			// and enables it only if the format check is selected.
			boolean choice = (type == 0 ? true : false);
			closePromptCheck.setEnabled(!choice);
			if (choice) {
				closePromptCheck.setEnabled(readOfficeFormatCheck.isSelected());
				closePromptCheck.setSelected(true);
			} else {
				MessageBox.showMessage(dialog, "w10973", this.closePrompt, "");
			}
		}		
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		// Read and cleared by the next combo action in actionPerformed.
		this.popupCanceled = true;
	}

	
	
	/**
     * 报告设置
     */
    private void reportSettings() {
    	// Collects registration values from DocumentSettings together with the current proxy
    	// controls into a BackupConfig, then writes its toString plus a fixed suffix as UTF-8
    	// bytes through Binder.getInstance().write with the fixed arguments 47 and 2000.
    	Object certData = null;	
    	boolean activated;
    	String licenseInfo;
    	boolean isReg;
    	boolean regFlag47;
    	int regValue40;
        //代理服务器是否启动
        boolean isProxy;
        //代理地址
        String proxyadress;
        int maxOpenDoc;
        int credit;
        String serverAddress;
        boolean isEvaluation;

    	DocumentSettings docSets = host.getOptions();
    	isReg = docSets.isRegisteredCopy();
    	licenseInfo = docSets.getLicenseInfo();
    	regFlag47 = docSets.getRegFlag47();
    	activated = docSets.getRegFlag46();
        
    	// The proxy values stay false and empty unless OS is 1 and the controls exist.
    	isProxy = false;
    	if (UIConstants.OS == 1) {
    		isProxy = (this.proxyCheck == null) ? isProxy : this.proxyCheck.isSelected();
    	}
    	proxyadress = "";
    	if (UIConstants.OS == 1) {
    		proxyadress = (this.proxyField == null) ? proxyadress : this.proxyField.getText();
    	} 
    	
    	// Read per application index, unlike the other registration values.
    	maxOpenDoc = docSets.getRegValue10(host.getAppIndex());
    	credit = docSets.getRegValue41();
    	regValue40 = docSets.getRegValue40();
    	serverAddress = docSets.getRegCode();
    	isEvaluation = docSets.isEvaluationCopy();

    	BackupConfig wm = new BackupConfig(isReg, licenseInfo, regFlag47, activated, maxOpenDoc, credit, 
        		regValue40, serverAddress, isProxy, proxyadress, isEvaluation);
        // Every Java platform must support UTF-8, so the empty catch is not reached.
        try {
			Binder.getInstance().write(47, 2000, (wm.toString() + "!*(^&---!!").getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
    }


	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == proxyCheck) {
			if (proxyCheck != null) {
				proxyField.setEnabled(proxyCheck.isSelected());
			}
		}
	}

	@Override
	public void refreshControls() {

	}
	
	@Override
	public void clearReference() {
		super.clearReference();
		if (timedSaveCheck != null) {
			timedSaveCheck.removeActionListener(this);
		}
		
		if (proxyCheck != null) {
			proxyCheck.removeChangeListener(this);
		}
		
		propertiesCheck = null ;
		macroSaveCheck = null;
		autoCompressCheck = null;
		timedSaveCheck = null;
		intervalSpinner = null;
		renameCheck = null;
		if (defaultTypeCombo != null) {
			defaultTypeCombo.removePopupMenuListener(this);
			defaultTypeCombo = null;
		}
		readOfficeFormatCheck = null;
		closePromptCheck = null;
		proxyField = null;
		proxyCheck = null;
		host = null;
		dialog = null;
	}
	
}
