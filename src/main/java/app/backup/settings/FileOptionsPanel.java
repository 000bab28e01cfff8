/*
 * Shows and edits the document save, default-format, file-location and file-association options
 * inside a host dialog, and writes back only the options the user changed. loadSettings snapshots
 * the stored values into plain fields, buildControls calls it and then lays out the controls
 * absolutely with a running y offset, and applySettings compares each control against that
 * snapshot before writing to DocumentSettings and, when recording, to DocumentTracker. Send mode
 * (a Dispatch host) leaves out the send-type combo and the open options. File locations differ:
 * chooseFileLocation stores them the moment they are picked, not in applySettings. clearReference
 * must run after buildControls has set initialized, so the listeners it detaches exist.
 */
package app.backup.settings;

import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import app.settings.DocumentSettings;
import app.filedialog.FileFilter;
import app.shape.menu.FileDialogs;
import app.savedialog.FileSaveDialog;
import app.macro.support.tracking.DocumentTracker;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;
import ui.controls.FontListCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// 文件选项设置面板
public class FileOptionsPanel extends EPanel implements ActionListener,
		MouseListener, PopupMenuListener {
	/**
	 * Source of the stored options, the main control, the app type and the recording flag used
	 * throughout.
	 */
	private AppContext2 settings;
	/**
	 * True when the host dialog is a Dispatch; in that mode sendTypeCombo and the open-option
	 * checkboxes are never created, and originalFormatIndex is not loaded.
	 */
	boolean sendMode;
	/**
	 * Replaced in buildControls by the same text with its trailing hotkey suffix cut off, then
	 * passed as a message argument.
	 */
	private String closePromptText = "关闭文件时提示保存永中Office 文件(C)";
	private String readPromptText = "读入 Microsoft Office 文件默认保存为原格式(S)";
	boolean initialized;

	/**
	 * Each name ends in a newline so that a list row reads as the name followed by the stored
	 * path; OS 0 uses all six entries, other systems use the three in fileTypeNamesAlt.
	 */
	final static String fileTypeNames[] = { "打开文件\n", "保存文件\n", "用户模板\n",
			"图片文件\n", "声音文件\n", "电影文件\n" };
	final static String fileTypeNamesAlt[] = { "打开文件\n", "保存文件\n", "用户模板\n" };

	EDialog dialog;
	private ETitle sectionTitle;
	private ECheckBox backupCheck; // 总是创建备份文件
	private ECheckBox propertiesCheck; // 提示保存文件属性
	private ECheckBox macroRunCheck; // 保存宏运行文件
	private ECheckBox autoCompressCheck; // 自动压缩文件
	private ECheckBox closePromptCheck; // 关闭文件时提示xxx
	private ECheckBox readOfficeFormatCheck; // 读入Office文件默认保存为原格式
	private ECheckBox timedSaveCheck; //定时保存时间间隔
	private ECheckBox textFileCheck; //将窗体数据保存为文本
	private ECheckBox spareCheck;
	EComboBox sendTypeCombo; // 发送时的类型
	private EComboBox saveTypeCombo; // 默认保存类型
	private ECheckBox sendCurrentOnlyCheck; // 仅发送当前文档(O)
	private ESpinner intervalSpinner; //定时保存时间间隔
	private EList fileTypeList;
	private DefaultListModel fileTypeModel;
	private EButton modifyLocationButton; // 修改位置...
	private ETitle openOptionsTitle; // "打开选项"标题
	private ECheckBox openXlsCheck;
	private ECheckBox openDocCheck;
	private ECheckBox openPptCheck;
	private ECheckBox openRtfCheck;

	/**
	 * One stored path per listed file type, sized to match whichever name table the current OS
	 * uses.
	 */
	private String[] fileLocations = new String[UIConstants.OS == 0 ? fileTypeNames.length
			: fileTypeNamesAlt.length]; // 文件默认存储位置

	/**
	 * The fields from here down to renameOnSaveAs hold the values read by loadSettings;
	 * applySettings writes an option only when its control now differs from the value held here.
	 */
	private boolean backupEnabled;
	private boolean propertiesPrompt;
	private boolean macroRun;
	private boolean autoCompress;
	private boolean closePrompt; // 关闭文件时提示xxx
	private boolean readOfficeDefault; // 读入Office文件默认保存为原格式
	private boolean sendCurrentOnly; // 仅发送当前文档(O)
	private boolean timedSave;//定时保存
	private boolean textFileSave;//将窗体数据保存为文本
	private boolean spareFlag;

	private int intervalMinutes;
	private int selectedFileType; 	// 选中的文件类型
	private int originalFormatIndex;
	private int saveTypeIndex;

	private boolean openXls; 		// 用永中表格打开 xls 和 xlsx 文件
	private boolean openDoc;
	private boolean openPpt;
	private boolean openRtf; 		// 用永中文字打开 rtf 文件

	/**
	 * Starts true; an action event from saveTypeCombo that arrives while its popup is open with no
	 * modifiers sets it false, and onSaveTypeChanged then handles that deferred choice once and
	 * sets it true again.
	 */
	private boolean popupSuppressed = true;
	/**
	 * Set by popupMenuCanceled and cleared by the next saveTypeCombo action event, which is then
	 * treated as deferred instead of handled.
	 */
	private boolean popupCanceled;
	private ECheckBox historyCheck;
	private EButton settingsButton;
	private boolean historyEnabled;
	private ECheckBox renameOnSaveAsCheck; // 另存时自动改名
	private boolean renameOnSaveAs; // 另存时自动改名

	/**
	 * Only stores references; no controls exist until buildControls runs.
	 */
	public FileOptionsPanel(AppContext2 settings, EDialog dlg) {
		this.settings = settings;
		this.dialog = dlg;
		sendMode = dialog instanceof Dispatch;
	}

	/**
	 * Reads every option once, before any control is built, so the controls start from these
	 * values and applySettings can detect changes against them.
	 */
	private void loadSettings() {
		DocumentSettings lds = settings.getOptions();

		backupEnabled = lds.isBackupEnabled();
		propertiesPrompt = lds.isPropertiesPrompt();
		macroRun = lds.isMacroRunSave();
		autoCompress = lds.isAutoCompress();
		timedSave = lds.isAutoSaveOn(settings.getMainControl());

		intervalMinutes = lds.getSaveInterval(settings.getMainControl());
		textFileSave = lds.isFormTextSave();

		if (!sendMode) {
			originalFormatIndex = lds.getSendType();
		}

		saveTypeIndex = lds.getSaveType();
		closePrompt = lds.isClosePrompt();
		readOfficeDefault = lds.isKeepOfficeFormat();
		sendCurrentOnly = lds.isSendCurrentOnly();

		fileTypeModel = new DefaultListModel();

		int i, fileTypeCount;
		if (UIConstants.OS == 0) {
			fileTypeCount = fileTypeNames.length;
		} else {
			fileTypeCount = fileTypeNamesAlt.length;
		}
		// Paths are read by index, so index i in fileLocations, fileTypeModel and the name table
		// always refers to the same file type.
		for (i = 0; i < fileTypeCount; i++) {
			fileLocations[i] = lds.getFileLocation(i);
		}
		for (i = 0; i < fileTypeCount; i++) {
			if (UIConstants.OS == 0)
				fileTypeModel.addElement(fileTypeNames[i].concat(fileLocations[i]));
			else
				fileTypeModel.addElement(fileTypeNamesAlt[i].concat(fileLocations[i]));
		}

		if (!sendMode) {
			// App type -1 reads all three spreadsheet, document and presentation associations; any
			// other app type reads only its own, and stores it in openXls whatever the type.
			if (settings.getAppType() == -1) {
				openXls = lds.isOpenAssociated(settings, 0); // 用永中表格打开 xls 和 xlsx 文件
				openDoc = lds.isOpenAssociated(settings, 1);
				openPpt = lds.isOpenAssociated(settings, 2);
			} else {
				openXls = lds.isOpenAssociated(settings, settings.getAppType());
			}

			openRtf = lds.isOpenRtfAssociated(settings); // 用永中文字打开 rtf 文件
		}
		historyEnabled = lds.isHistoryEnabled(settings.getMainControl());
		renameOnSaveAs = lds.isRenameOnSaveAs();
	}

	@SuppressWarnings("unchecked")
	protected void buildControls() {
		setLayout(null);
		loadSettings();

		int x;
		int y = 0;
		int margin = 2 * LayoutMetrics.gap;
		int rightSpace = ConfirmableDialog.baseWidth - LayoutMetrics.gap;
		int width = ConfirmableDialog.baseWidth;
		width -= margin;
		TextFontMetrics fm = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);

		sectionTitle = new ETitle("保存选项", rightSpace);
		sectionTitle.added(this, LayoutMetrics.gap, y);
		// Second column starts at half the dialog width or, if wider, just past the widest
		// left-column label plus gaps and a checkbox row height, so the two columns cannot
		// overlap.
		x = Math.max(ConfirmableDialog.baseWidth / 2, 4 * LayoutMetrics.gap
				+ LayoutMetrics.rowHeight
				+ Math.max(fm.stringWidth("总是创建备份文件(R)"),
						fm.stringWidth("保存宏运行文件(E)")));

		y += LayoutMetrics.titleHeight;
		backupCheck = new ECheckBox("总是创建备份文件(R)", backupEnabled, 'R', dialog);
		backupCheck.added(this, margin, y);

		propertiesCheck = new ECheckBox("提示保存文件属性(T)", propertiesPrompt, 't',
				dialog);
		propertiesCheck.added(this, x, y);

		y += LayoutMetrics.rowHeight;
		macroRunCheck = new ECheckBox("保存宏运行文件(E)", macroRun, 'e', dialog);
		macroRunCheck.added(this, margin, y);

		autoCompressCheck = new ECheckBox("自动进行文件压缩(A)", autoCompress, 'A',
				dialog);
		autoCompressCheck.added(this, x, y);

		y += LayoutMetrics.rowHeight;
		timedSaveCheck = new ECheckBox("定时保存时间间隔(I):", timedSave, 'I', dialog);
		timedSaveCheck.addActionListener(this);
		timedSaveCheck.added(this, margin, y);

		intervalSpinner = new ESpinner(intervalMinutes, 1, DialogMetrics2.spinnerWidth);
		intervalSpinner.setLimit(1, 120, true, false, intervalMinutes);
		// If the timed-save checkbox reaches past the second column, the spinner goes one gap
		// after it; otherwise it lines up with the second column at x.
		int xx = margin + timedSaveCheck.getWidth();
		xx = (xx > x) ? xx + LayoutMetrics.gap : x;
		intervalSpinner.added(this, xx, y, null, 0, dialog);
		intervalSpinner.setEnabled(timedSave);

		ELabel timeUnitsLabel = new ELabel("分钟(U)", 'U');
		timeUnitsLabel.added(this, intervalSpinner.getX() + DialogMetrics2.spinnerWidth
				+ LayoutMetrics.gap, y);
		timeUnitsLabel.setLabelFor(intervalSpinner);

		y += LayoutMetrics.spinnerRowHeight;
		textFileCheck = new ECheckBox("将窗体数据保存为带分隔符的文本文件(V)", textFileSave, 'V',
				dialog);
		textFileCheck.addActionListener(this);
		textFileCheck.added(this, margin, y);

		y += LayoutMetrics.rowHeight;
		renameOnSaveAsCheck = new ECheckBox("另存时自动改名(L)", renameOnSaveAs, 'L', dialog);
		renameOnSaveAsCheck.added(this, margin, y);

		historyCheck = new ECheckBox("历史记录(H):", historyEnabled, 'H', dialog);
		historyCheck.addActionListener(this);
		historyCheck.added(this, x, y);

		settingsButton = new EButton("设置(G)...", 'G');
		settingsButton.addActionListener(this);
		settingsButton.added(this, x + UIConstants.DPIAdjust(60)
				+ fm.stringWidth("设置(G)..."), y, dialog);
		y += LayoutMetrics.groupGap;
		settingsButton.setEnabled(historyEnabled);

		sectionTitle = new ETitle("默认格式", rightSpace);
		sectionTitle.added(this, LayoutMetrics.gap, y);
		y += LayoutMetrics.titleHeight;
		readOfficeFormatCheck = new ECheckBox("读入 Microsoft Office 文件默认保存为原格式(S)",
				readOfficeDefault, 'S', dialog);
		readOfficeFormatCheck.added(this, margin, y);

		String restrictedText = (String) (settings.getAppType() != -1 ? "Microsoft Office 格式(A)"
				: "全部 Microsoft Office 格式(*.doc;*.xls;*.ppt)(A)");
		String saveAsText = (String) (settings.getAppType() != -1 ? "永中Office 格式和 Microsoft Office 格式(I)"
				: "永中Office 格式和全部 Microsoft Office 格式(I)");

		// 去掉热键
		closePromptText = (String) "关闭文件时提示保存永中Office 文件(C)".substring(0,
				"关闭文件时提示保存永中Office 文件(C)".length() - 3);
		readPromptText = (String) "读入 Microsoft Office 文件默认保存为原格式(S)".substring(0,
				"读入 Microsoft Office 文件默认保存为原格式(S)".length() - 3);
		String strEIO = (String) "永中Office 格式(*.eio)(E)".substring(0,
				"永中Office 格式(*.eio)(E)".length() - 3);
		restrictedText = restrictedText.substring(0, restrictedText.length() - 3);
		saveAsText = saveAsText.substring(0, saveAsText.length() - 3);
		String pdfText = "Adobe PDF 格式(*.pdf)(P)";
		pdfText = pdfText.substring(0, pdfText.length() - 3);
		String pageText = (String) "版式信息方式(T)".substring(0,
				"版式信息方式(T)".length() - 3);

		// Send-type order matters: index 4 is the page-layout entry that validateSaveType asks to
		// confirm, and the selected index is what setSendFormat stores.
		String[] sendItems = { strEIO, restrictedText, saveAsText, pdfText, pageText, "按照用户选择类型" };
		String[] saveSendItems;
		// The feature flag decides between five and three save-type entries, and saveTypeIndex is
		// applied to whichever list is built.
		if (DocumentFileKit.isFeatureEnabled()) {
			saveSendItems = (String[]) new String[]
					{ "永中Office 文件(*.eio)", "Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)", "Microsoft Office 文件(*.doc;*.xls;*.ppt)", "中文办公软件格式(*.uof)", "中文软件标准格式 2.0 (*.uot; *.uos; *.uop)" };
		} else {
			saveSendItems = (String[]) new String[] { "永中Office 文件(*.eio)",
					"Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)",
					"Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)" };
		}

		y += LayoutMetrics.rowHeight - (UIConstants.DPIZoom > 150.0 ? 10 : 0);
		// Both combos share one width, the widest of the first five send-type texts plus two combo
		// heights; offset is the room left on the row, used to place the label relative to the
		// combo.
		int w = fm.stringWidth(sendItems[0]);
		w = Math.max(w, fm.stringWidth(sendItems[1]));
		w = Math.max(w, fm.stringWidth(sendItems[2]));
		w = Math.max(w, fm.stringWidth(sendItems[3]));
		w = Math.max(w, fm.stringWidth(sendItems[4]));
		w += 2 * LayoutMetrics.comboHeight;
		int offset = ConfirmableDialog.baseWidth - margin - w;
		saveTypeCombo = new EComboBox(saveSendItems, w);
		saveTypeCombo.added(this, margin, y, new ELabel("默认保存类型(D):",
				'D'), offset, dialog);

		y += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		closePromptCheck = new ECheckBox("关闭文件时提示保存永中Office 文件(C)", closePrompt, 'C', dialog);
		closePromptCheck.added(this, margin, y);

		y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
		if (!sendMode) {
			sendTypeCombo = new EComboBox(sendItems, w);
			sendTypeCombo.added(this, margin, y, new ELabel("默认发送类型(Y):",
					'y'), offset, dialog);
			y += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		}

		sendCurrentOnlyCheck = new ECheckBox("仅发送当前文档(O)", sendCurrentOnly, 'O',
				dialog);
		sendCurrentOnlyCheck.added(this, margin, y);

		y += LayoutMetrics.rowHeight;
		ELabel modifyLocationLabel = new ELabel("修改位置");
		modifyLocationLabel.added(this, margin + width / 2, y);

		modifyLocationButton = new EButton("修改(M)...", 'M');
		modifyLocationButton.added(this, ConfirmableDialog.baseWidth - LayoutMetrics.buttonWidth, y
				- LayoutMetrics.buttonYOffset - 0, dialog);

		// The list is shortened at high DPI and on systems other than OS 0, the latter leaving
		// space that the open-options section would use on OS 0.
		int dy = DialogMetrics2.listHeight;
		if (UIConstants.DPIZoom > 1.5) {
			dy -= UIConstants.DPIAdjust(42);
		}
		if (UIConstants.OS != 0) {
			dy -= 28;
		}
		fileTypeList = new EList(fileTypeModel, width, dy, false);
		fileTypeList.setCellRenderer(new FontListCellRenderer());
		fileTypeList.disableDoubleClick();
		fileTypeList.added(this, margin, y, new ELabel("文件类型(F)", 'f'), -1,
				dialog);

		// The send-type combo only exists outside send mode, so its selection is set here, and the
		// open options are built only for OS 0.
		if (!sendMode) {
			sendTypeCombo.setSelectedIndex(originalFormatIndex);

			y += dy + LayoutMetrics.titleHeight + LayoutMetrics.rowGap;

			if (UIConstants.OS == 0) {
				openOptionsTitle = new ETitle("打开选项", rightSpace);
				openOptionsTitle.added(this, LayoutMetrics.gap, y);

				y += LayoutMetrics.titleHeight;
				// i becomes 1 for app type 1 and for the all-formats branch; only then is an rtf
				// association checkbox added.
				int i = 0;
				if (settings.getAppType() == 0) {
					openXlsCheck = new ECheckBox("用永中表格打开 xls 和 xlsx 文件(N)", openXls,
							'N', dialog);
				} else if (settings.getAppType() == 1) {
					i = 1;
					openXlsCheck = new ECheckBox("用永中文字打开 doc 和 docx 文件(N)", openXls,
							'N', dialog);
				} else if (settings.getAppType() == 2) {
					openXlsCheck = new ECheckBox("用永中简报打开 ppt 和 pptx 文件(N)", openXls,
							'N', dialog);
				} else {
					i = 1;
					openXlsCheck = new ECheckBox("用永中Office 打开 xls 和 xlsx 文件(X)",
							openXls, 'X', dialog);
					openPptCheck = new ECheckBox("用永中Office 打开 ppt 和 pptx 文件(P)",
							openPpt, 'P', dialog);
					openDocCheck = new ECheckBox("用永中Office 打开 doc 和 docx 文件(N)",
							openDoc, 'N', dialog);
				}

				openXlsCheck.added(this, margin, y);

				// openDocCheck is created only in the last branch, so a non-null value means the
				// doc and ppt rows also need placing.
				if (openDocCheck != null) {
					y += LayoutMetrics.rowHeight;
					openPptCheck.added(this, margin, y);
					y += LayoutMetrics.rowHeight;
					openDocCheck.added(this, margin, y);
					openDocCheck.addActionListener(this);
					openPptCheck.addActionListener(this);
				}

				if (i != 0) {
					y += LayoutMetrics.rowHeight;

					if (settings.getAppType() == 1) {
						openRtfCheck = new ECheckBox("用永中文字打开 rtf 文件(Z)", openRtf, 'Z',
								dialog);
					} else {
						openRtfCheck = new ECheckBox("用永中Office 打开 rtf 文件(Z)",
								openRtf, 'Z', dialog);
					}
					openRtfCheck.added(this, margin, y);
					openRtfCheck.addActionListener(this);
				}

				openXlsCheck.addActionListener(this);
			}
		}

		// For a single app type these two options are shown but cannot be changed.
		if (settings.getAppType() != -1) {
			readOfficeFormatCheck.setEnabled(false);

			sendCurrentOnlyCheck.setEnabled(false);

		}

		macroRunCheck.setEnabled(true);

		// Initial selections are set before the listeners below are attached, so setting them runs
		// none of this panel's handlers; closePromptCheck starts enabled only when the stored save
		// type is 1 or the keep-Office-format option is on.
		saveTypeCombo.setSelectedIndex(saveTypeIndex);
		closePromptCheck.setEnabled((saveTypeIndex == 1) || readOfficeDefault);
		fileTypeList.addMouseListener(this);
		modifyLocationButton.addActionListener(this);
		fileTypeList.setSelectedIndex(0);
		readOfficeFormatCheck.addActionListener(this);
		saveTypeCombo.addActionListener(this);
		saveTypeCombo.addPopupMenuListener(this);
		// Tells clearReference that the listeners attached above exist and can be removed.
		initialized = true;
	}

	/**
	 * Returns true unless the send type was changed to index 4 and the user does not answer the
	 * warning with the first option (result 0).
	 */
	protected boolean validateSaveType() {
		int index = sendTypeCombo.getSelectedIndex();
		if ((originalFormatIndex != index) && (index == 4)) {
			int r = MessageBox.show("w51073");
			if (r == 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Completes a save-type choice that actionPerformed deferred; resetting popupSuppressed first
	 * keeps it from running twice. Index 0 enables closePromptCheck only if keep-Office-format is
	 * checked and forces it on; any other index enables it and shows the w10973 message.
	 */
	protected void onSaveTypeChanged() {
		if (!popupSuppressed) {
			popupSuppressed = true;
			int index = saveTypeCombo.getSelectedIndex();
			if (index < 0) {
				return;
			}
			boolean b = (index == 0);
			closePromptCheck.setEnabled(!b);
			if (b) {
				closePromptCheck.setEnabled(readOfficeFormatCheck.isSelected());
				closePromptCheck.setSelected(true);
			} else {
				MessageBox.showMessage(dialog, "w10973", closePromptText, "");
			}
		}
	}

	/**
	 * Starts a new thread running a FocusRequester built with this panel.
	 */
	protected void runInBackground() {
		(new Thread(new FocusRequester(this))).start();
	}

	/**
	 * Each option is written only when its control differs from the snapshot loaded at startup,
	 * and most are also recorded when recording is on; file locations are not handled here because
	 * chooseFileLocation already stored them.
	 */
	protected void applySettings() {
		DocumentSettings lds = settings.getOptions();

		boolean b = backupCheck.isSelected();
		if (backupEnabled != b) {
			lds.setBackupEnabled(b);
			if (settings.isRecording()) {
				DocumentTracker.recordBackup(b);
			}
		}
		b = propertiesCheck.isSelected();
		if (propertiesPrompt != b) {
			lds.setPropertiesPrompt(settings, b);
			if (settings.isRecording()) {
				DocumentTracker.recordPropertiesPrompt(b);
			}
		}
		b = macroRunCheck.isSelected();
		if (macroRun != b) {
			lds.setMacroRunSave(b);
			if (settings.isRecording()) {
				DocumentTracker.recordMacroRunSave(b);
			}
		}
		b = autoCompressCheck.isSelected();
		if (autoCompress != b) {
			lds.setAutoCompress(b);
			if (settings.isRecording()) {
				DocumentTracker.recordAutoCompress(b);
			}
		}
		b = closePromptCheck.isSelected();
		if (closePrompt != b) {
			lds.setClosePrompt(b);
			if (settings.isRecording()) {
				DocumentTracker.recordClosePrompt(b);
			}
		}
		b = sendCurrentOnlyCheck.isSelected();
		if (sendCurrentOnly != b) {
			lds.setSendCurrentOnly(b);
			if (settings.isRecording()) {
			}
		}
		b = readOfficeFormatCheck.isSelected();
		if (readOfficeDefault != b) {
			lds.setKeepOfficeFormat(b);
			if (settings.isRecording()) {
				DocumentTracker.recordKeepOfficeFormat(b);
			}
		}
		int i = saveTypeCombo.getSelectedIndex();
		if (saveTypeIndex != i) {
			lds.setSaveType(i);
			if (settings.isRecording()) {
				DocumentTracker.recordSaveType(i);
			}
		}
		if (!sendMode) {
			i = sendTypeCombo.getSelectedIndex();
			if (originalFormatIndex != i) {
				lds.setSendFormat(i);
				if (settings.isRecording()) {
					DocumentTracker.recordSendType(i);
				}
			}
			// For each association, XOR against the loaded value tells setOpenAssociation whether
			// that association changed, and the rtf change flag and state are passed with every
			// call.
			if (UIConstants.OS == 0) {
				boolean rtfWas = false;
				b = openXlsCheck.isSelected();
				if (openRtfCheck != null) {
					rtfWas = openRtfCheck.isSelected();
				}
				if (settings.getAppType() == -1) {
					lds.setOpenAssociation(settings, (openXls ^ b), b, 0, (openRtf ^ rtfWas), rtfWas);
					b = openDocCheck.isSelected();
					lds.setOpenAssociation(settings, (openDoc ^ b), b, 1, (openRtf ^ rtfWas), rtfWas);
					b = openPptCheck.isSelected();
					lds.setOpenAssociation(settings, (openPpt ^ b), b, 2, (openRtf ^ rtfWas), rtfWas);
				} else {
					lds.setOpenAssociation(settings, (openXls ^ b), b, settings.getAppType(), (openRtf ^ rtfWas), rtfWas);
				}
			}
			if (settings.isRecording()) {
				DocumentTracker.recordOpenAssociation(b);
			}
		}
		//定时保存
		b = timedSaveCheck.isSelected();
		if(timedSave != b){
			lds.setTimedSave(settings.getMainControl(), b);
			if(settings.isRecording()){
			}
		}
		//定时保存时间间隔
		if(intervalSpinner.isEnabled()){
			i = (int) (intervalSpinner.getValue());
			if(intervalMinutes != i){
				lds.setSaveInterval(settings.getMainControl(), i);
				if(settings.isRecording()){
				}
			}
		}
		//将窗体数据保存为文本
		b = textFileCheck.isSelected();
		if(textFileSave != b){
			lds.setFormTextSave(b);
			if(settings.isRecording()){
			}
		}
		// 历史记录
		b = historyCheck.isSelected();
		if(historyEnabled != b){
			lds.setHistoryEnabled(settings.getMainControl(), b);
		}
		b = renameOnSaveAsCheck.isSelected();
		if(renameOnSaveAs != b){
			lds.setRenameOnSaveAs(b);
		}

	}

	/**
	 * Asks for a folder for the selected file type; on success it updates the array, the list row
	 * and the stored option at once, records the change, and returns true. Returns false when
	 * nothing is chosen.
	 */
	protected boolean chooseFileLocation() {
		this.selectedFileType = fileTypeList.getSelectedIndex();
		File file = null;
		// Systems other than OS 1 use the in-app save dialog in folder-only mode, opened at the
		// current path; OS 1 uses the chooser in FileDialogs and keeps only the first file
		// returned.
		if (UIConstants.OS != 1) {
			FileSaveDialog fileDialog = new FileSaveDialog(settings, dialog,
					fileLocations[selectedFileType], true);
			fileDialog.addFilter(new FileFilter("    ", "All EIO files"));
			fileDialog.setPathText(fileLocations[selectedFileType]);
			fileDialog.setDialogTitle("修改位置");
			fileDialog.setFolderOnlyLayout();
			fileDialog.setConfirmMode();
			fileDialog.show();
			file = fileDialog.chooseFile();
			fileDialog.releaseResources();
		} else {
			File fileList[] = FileDialogs.chooseFiles(settings, FileSaveDialog.recentLimit,
					false, "修改位置", null);
			if (fileList != null && fileList.length > 0)
				file = fileList[0];
		}
		if (file != null) {
			String path = file.toString();
			fileLocations[selectedFileType] = path;
			if (UIConstants.OS == 0) {
				fileTypeModel.setElementAt(fileTypeNames[selectedFileType]
						.concat(path), selectedFileType);
			} else {
				fileTypeModel.setElementAt(fileTypeNamesAlt[selectedFileType]
						.concat(path), selectedFileType);
			}

			String value = fileLocations[selectedFileType];
			settings.getOptions().setFileLocation(value, selectedFileType);
			if (settings.isRecording()) {
				DocumentTracker.recordFileLocation(value, selectedFileType);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With showMessage false the result of checkSpinnerRange is returned; with true the check goes
	 * to the host dialog's validateSpinner and this method returns true. A disabled spinner always
	 * passes.
	 */
	protected boolean validateInterval(boolean showMessage) {
		if(intervalSpinner.isEnabled()){
			if(!showMessage){
				return checkSpinnerRange(intervalSpinner, 1, 120, false);
			}else{
				((ConfirmableDialog)dialog).validateSpinner(intervalSpinner, 1, 120, false);
			}
		}
		return true;
	}

	/**
	 * Rejects text containing a dot with w10085, and a NaN value the same way unless the text is
	 * empty and withNaN is true; otherwise a value outside start..end shows w10327 with the range.
	 * For 1..120, "0" fails the range check and "2.5" fails the dot check. Each failure selects
	 * the text and refocuses the spinner.
	 */
	private boolean checkSpinnerRange(ESpinner spinner, int start, int end, boolean withNaN){
		String text = spinner.getEditor().getText().trim();
		float value = (float) spinner.getValue(true);
		if ((text.indexOf('.') > -1)
				|| ((Float.valueOf(value).toString().trim().equals("NaN")) && (text
						.length() > 0 || !withNaN))) {
			spinner.getEditor().selectAll();
			MessageBox.show("w10085");
			spinner.requestFocus();
			return false;
		} 
		if ((value > end) || (value < start)) {
			spinner.getEditor().selectAll();
			MessageBox.showMessage("w10327", DlgUtility.formatRange(start, end), "");
			spinner.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == modifyLocationButton) {
			// Because a chosen location is stored immediately and cannot be undone by cancelling,
			// the cancel button is relabelled to 关闭.
			if (chooseFileLocation()) {
				EButton closeButton = ((EDialog) dialog).cancel;
				closeButton.setText("关闭");
			}
		} else if (source == readOfficeFormatCheck) {
			boolean selected = readOfficeFormatCheck.isSelected();
			if (selected) {
				MessageBox.showOptionMessage(dialog, "w10997", readPromptText, closePromptText, true);
			}
			// With save type 0, closePromptCheck is enabled only while keep-Office-format is
			// checked, and unchecking that option forces closePromptCheck back on.
			if (saveTypeCombo.getSelectedIndex() == 0) {
				if (!selected) {
					closePromptCheck.setSelected(!selected);
				}
				closePromptCheck.setEnabled(selected);
			}
		} else if (source == saveTypeCombo) {
			// A canceled popup, or an event with no modifiers while the popup is still open
			// (moving through items), only arms onSaveTypeChanged and returns; any other event
			// applies the choice now, with the same rules as onSaveTypeChanged.
			if ((popupCanceled)
					|| ((saveTypeCombo.isPopupVisible()) && (e.getModifiers() == 0))) {
				popupSuppressed = false;
				popupCanceled = false;
				return;
			}
			popupSuppressed = true;
			int index = saveTypeCombo.getSelectedIndex();
			if (index < 0) {
				return;
			}
			boolean b = (index == 0);
			closePromptCheck.setEnabled(!b);
			if (b) {
				closePromptCheck.setEnabled(readOfficeFormatCheck.isSelected());
				closePromptCheck.setSelected(true);
			} else {
				MessageBox.showMessage(dialog, "w10973", closePromptText, "");
			}
		} else if(source == timedSaveCheck){
			boolean b = timedSaveCheck.isSelected();
			intervalSpinner.setEnabled(b);
		} else if ((source == openXlsCheck) || (source == openRtfCheck)
				|| (source == openDocCheck) || (source== openPptCheck)) {
			// On OS 1 without admin rights, an association change is refused: the message is shown
			// and the checkbox goes back to the value loaded at startup.
			if (UIConstants.OS == 1 && !AppPaths.hasAdminRights()) {
				MessageBox.showMessage(dialog, "w11440");

				if (openXlsCheck == source) {
					openXlsCheck.setSelected(openXls);
				} else if (openDocCheck == source) {
					openDocCheck.setSelected(openDoc);
				} else if (openPptCheck == source) {
					openPptCheck.setSelected(openPpt);
				} else if (openRtfCheck == source) {
					openRtfCheck.setSelected(openRtf);
				}
			}
		} else if (source == historyCheck) {
			settingsButton.setEnabled(historyCheck.isSelected());
		} else if(source == settingsButton) {
			new BackupDialog(settings, dialog);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * A double click in the list does the same as the modify button, then moves focus to that
	 * button.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() == 2) {
			if (chooseFileLocation()) {
				EButton closeButton = ((EDialog) dialog).cancel;
				closeButton.setText("关闭");
			}
			modifyLocationButton.setDialog(dialog);
			modifyLocationButton.requestFocus();
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Marks the next saveTypeCombo action event as coming from a canceled popup.
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
		popupCanceled = true;
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Detaches listeners only if buildControls finished, then drops control references; the
	 * send-mode-only fields are cleared only when they could have been created.
	 */
	public void clearReference() {
		if (initialized) {
			fileTypeList.removeMouseListener(this);
			modifyLocationButton.removeActionListener(this);
		}

		dialog = null;
		sectionTitle = null;
		backupCheck = null;
		propertiesCheck = null;
		macroRunCheck = null;
		autoCompressCheck = null;
		closePromptCheck = null;
		readOfficeFormatCheck = null;
		spareCheck = null;
		if (saveTypeCombo != null) {
			saveTypeCombo.removePopupMenuListener(this);
			saveTypeCombo = null;
		}

		if (!sendMode) {
			sendTypeCombo = null;
			openOptionsTitle = null;
			openXlsCheck = null;
			openRtfCheck = null;
		}

		fileTypeList = null;
		fileTypeModel = null;
		modifyLocationButton = null;
		fileLocations = null;
		if (historyCheck != null) {
			historyCheck.removeActionListener(this);
			historyCheck = null;
		}
		if (settingsButton != null) {
			settingsButton.removeActionListener(this);
			settingsButton = null;
		}
		renameOnSaveAsCheck = null;
	}
}
