/*
 * Shows a modal settings dialog for a custom cloud-server address and for file backups, and stores
 * its values as text in a fixed Binder slot. Each constructor first runs loadConfig, which reads
 * slot 0x2F, cuts the text at an end marker and parses it into a BackupConfig. It then runs
 * buildControls, which lays out rows from top to bottom and sets the dialog size, and only after
 * that calls init and show. When embedLevel is positive or embedContainer is set, only the server
 * row and the OK and Cancel buttons are built. The OK button writes a new BackupConfig back to the
 * same slot, and callers then read isOK and the getters.
 */
package app.backup.settings;

import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import app.settings.DocumentSettings;
import app.filedialog.FileChooserDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import app.dalsavia.AppState;
import emo.doors.HistoryTimer;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;
import app.dialog.geometry.ScreenMetrics;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackupSettingsDialog extends EDialog
        implements ActionListener, ChangeListener, EButtonGroupListener {

    /**
     * These are start sizes only, because buildControls overwrites both from the laid-out rows
     * before init uses them. Since they are static, the last computed size carries over to the
     * next dialog.
     */
    private static int dialogWidth = UIConstants.DPIAdjust(200);
    private static int dialogHeight = UIConstants.DPIAdjust(200);

    /**
     * Each constructor recomputes this. When it is true the backup rows are never built, so their
     * control fields stay null and the OK handler saves backup as disabled.
     */
    private static boolean hasFixedPath = false;
    /**
     * The value returned by init is passed back into the next init call, so the position survives
     * from one dialog instance to the next.
     */
    private static int savedDialogPosition;

    private AppContext2 app;
    private Frame parentFrame;

    private ESpinner retentionDaysSpinner;
    private ESpinner intervalMinutesSpinner;
    private EButton viewBackupButton;
    private EButton changeLocationButton;

    /**
     * Backup size cap in MB. It is 500, 1024 or 2048 when it comes from the combo, or a lower
     * value that loadConfig took from the disk size.
     */
    private int sizeLimitMb;
    /**
     * Total size in MB of the partition that holds the backup folder, as given by
     * File.getTotalSpace.
     */
    private int freeSpaceMb;
    private int retentionDays;
    private int intervalMinutes;
    /**
     * Combo index for sizeLimitMb. It stays 0 when the value matches no option, so the combo then
     * shows the first entry.
     */
    private int sizeIndex;

    private static String appDataDir = AppPaths.getPath(6);
    private static String historyFolderName = "History";
    /**
     * Fallback backup folder, used when the stored path is null or empty.
     */
    private static String defaultHistoryPath = appDataDir + File.separatorChar + historyFolderName;

    private String backupPath = "";

    /**
     * Set only after OK has written the settings, and isOK returns it.
     */
    private boolean confirmed;
    private boolean retentionChanged;
    private boolean pathChanged;
    private boolean intervalChanged;
    private boolean backupEnabled;

    private ETextArea pathArea;
    private EComboBox sizeCombo;
    private ECheckBox backupCheckBox;

    private ECheckBox customServerCheckBox;
    private ETextField customServerField;
    private boolean customServerEnabled;

    private ECheckBox optionCheckBox;
    private boolean optionFlag;

    private ERadioButton firstRadio;
    private ERadioButton secondRadio;
    private EButtonGroup radioGroup;
    private boolean reserveOption;

    /**
     * Assigned only when loadConfig finds the end marker after position 0; otherwise it stays
     * null.
     */
    private BackupConfig config;

    /**
     * The entry order matches the index mapping in buildControls and in the combo handler: index 0
     * is 500 MB, 1 is 1024 MB and 2 is 2048 MB.
     */
    String[] sizeOptions = {"500MB", "1GB", "2GB"};

    /**
     * The order matters. loadConfig fills the fields and config that buildControls reads, and
     * buildControls sets dialogWidth and dialogHeight before init positions the dialog.
     */
    public BackupSettingsDialog(AppContext2 app, Frame parentFrame) {
        super(parentFrame, true);
        this.app = app;
        hasFixedPath = app.embedLevel > 0 || app.embedContainer != null;
        this.parentFrame = parentFrame;
        loadConfig();
        buildControls();
        this.setTitle("系统设置");
        savedDialogPosition = init(savedDialogPosition, dialogWidth, dialogHeight);
        show();
    }

    /**
     * Runs the same sequence as the other constructor but uses app.mainFrame as owner, so
     * parentFrame stays null.
     */
    public BackupSettingsDialog(AppContext2 app) {
        super(app.mainFrame, true);
        this.app = app;
        hasFixedPath = app.embedLevel > 0 || app.embedContainer != null;
        loadConfig();
        buildControls();
        this.setTitle("系统设置");
        savedDialogPosition = init(savedDialogPosition, dialogWidth, dialogHeight);
        show();
    }

    /**
     * Places controls using a running rowY that grows row by row. The final rowY sets
     * dialogHeight, and dialogWidth comes from the widest measured row.
     */
    private void buildControls() {
        TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

        int rowY = 0;
        int rowX = DialogMetrics2.leftMargin;

        // The width candidates are each spinner row (label, spinner and unit) and the row made of
        // the check box plus two button captions; the largest becomes dialogWidth.
        int requiredWidth = fm.stringWidth("使用的磁盘空间(D):") + DialogMetrics2.spinnerWidth + fm.stringWidth("MB")
                + 2 * LayoutMetrics.hGap;
        requiredWidth = Math.max(requiredWidth, fm.stringWidth("保存在历史记录中的天数(K):") + DialogMetrics2.spinnerWidth
                + 2 * LayoutMetrics.hGap);

        int checkLabelWidth = fm.stringWidth("使用自定义云服务器地址(M)") + UIConstants.DPIAdjust(30);
        int historyLabelWidth = fm.stringWidth("清除历史记录(H)") + 2 * LayoutMetrics.hGap;
        int moveLabelWidth = fm.stringWidth("移动文件夹(M)...") + 2 * LayoutMetrics.hGap;

        requiredWidth = Math.max(requiredWidth, checkLabelWidth + historyLabelWidth + moveLabelWidth
                + 2 * LayoutMetrics.hGap);
        dialogWidth = requiredWidth;

        // The check box state comes from the stored config, while the field below is enabled from
        // customServerEnabled. After that, stateChanged keeps the two in step.
        customServerCheckBox = new ECheckBox("使用自定义云服务器地址(M)", this.customServerEnabled, 'M', this);
        customServerCheckBox.setSelected(this.config.getUseDefUrl());
        customServerCheckBox.added(this.panel, rowX, rowY);
        customServerCheckBox.addChangeListener(this);

        customServerField = new ETextField(this.config.getDefUrl(), DialogMetrics2.fieldWidth);
        // The address field sits to the right of the check box caption, offset by the check mark
        // size and a margin.
        int fieldX = rowX + LayoutMetrics.checkSize + fm.stringWidth("使用自定义云服务器地址(D)")
                + DialogMetrics2.leftMargin;
        customServerField.added(this.panel, fieldX, rowY);

        rowY += LayoutMetrics.checkSize + LayoutMetrics.lineGap;
        ELabel infoLabel = new ELabel("例如：http://www.cloudserver.com 或者 http://IP 地址:端口");
        infoLabel.added(this.panel, rowX, rowY);
        customServerField.setEnabled(this.customServerEnabled);

        rowY += LayoutMetrics.checkSize + LayoutMetrics.lineGap;

        // The backup section (check box, interval, retention, size, folder and its two buttons) is
        // built only when hasFixedPath is false.
        if (!hasFixedPath) {
            rowX = DialogMetrics2.leftMargin;
            backupEnabled = config.getAutoBackup();
            backupCheckBox = new ECheckBox("启用文件备份(B)", backupEnabled, 'B', this);
            backupCheckBox.added(this.panel, rowX, rowY);
            backupCheckBox.addActionListener(this);

            rowX += 2 * LayoutMetrics.hGap;
            rowY += LayoutMetrics.rowHeight + LayoutMetrics.vGap / 2;

            ELabel storageSizeLabel = new ELabel("保存间隔(T):", 'T');
            storageSizeLabel.added(this.panel, rowX, rowY);
            // The spinner x depends only on the label width and not on rowX.
            int spinnerX = storageSizeLabel.getWidth() + LayoutMetrics.hGap * 5;

            intervalMinutesSpinner = new ESpinner(this.intervalMinutes, 1, DialogMetrics2.spinnerWidth);
            // The interval may range from 1 to 120 minutes, the same range validateInputs checks
            // on OK.
            intervalMinutesSpinner.setLimit(1.0D, 120.0D, true, false, this.intervalMinutes);
            intervalMinutesSpinner.added(this.panel, spinnerX, rowY, null, 0, this);
            storageSizeLabel.setLabelFor(intervalMinutesSpinner);

            int minuteLabelX = spinnerX + DialogMetrics2.spinnerWidth + LayoutMetrics.hGap / 2;
            ELabel minuteLabel = new ELabel("分钟");
            minuteLabel.added(this.panel, minuteLabelX, rowY);

            rowY += LayoutMetrics.rowHeight + LayoutMetrics.vGap / 2;
            rowX = 4 * LayoutMetrics.hGap;

            ELabel storageDaysLabel = new ELabel("保存时间(K):", 'K');
            storageDaysLabel.added(this.panel, rowX, rowY);
            int dayX = storageDaysLabel.getWidth() + LayoutMetrics.hGap * 5;

            this.retentionDays = config.getDayCount();
            retentionDaysSpinner = new ESpinner(this.retentionDays, 1, DialogMetrics2.spinnerWidth);
            // Retention may range from 0 to 999 days, which matches the check in validateInputs.
            retentionDaysSpinner.setLimit(0.0D, 999.0D, true, false, this.retentionDays);
            retentionDaysSpinner.added(this.panel, dayX, rowY, null, 0, this);
            storageDaysLabel.setLabelFor(retentionDaysSpinner);

            int dayLabelX = dayX + DialogMetrics2.spinnerWidth + LayoutMetrics.hGap / 2;
            ELabel dayLabel = new ELabel("天");
            dayLabel.added(this.panel, dayLabelX, rowY);

            rowY += LayoutMetrics.rowHeight + LayoutMetrics.vGap / 2;
            rowX = 4 * LayoutMetrics.hGap;

            ELabel sizeLabel = new ELabel("空间大小(S):", 'S');
            sizeLabel.added(this.panel, rowX, rowY);
            sizeLabel.setLabelFor(sizeCombo);

            // Uses the interval label's width, so the combo starts in the same column as the
            // interval spinner.
            int comboX = storageSizeLabel.getWidth() + LayoutMetrics.hGap * 5;
            // The combo takes a quarter of the dialog width minus one gap. For dialogWidth 400 and
            // hGap 8 that gives 392 / 4 = 98.
            int comboWidth = (dialogWidth - LayoutMetrics.hGap) / 4;
            sizeCombo = new EComboBox(sizeOptions, comboWidth);
            sizeCombo.setOpaque(false);
            sizeCombo.addActionListener(this);
            // Maps the stored megabytes to a combo index. Any other value, such as a disk-limited
            // 300, leaves sizeIndex unchanged.
            switch (sizeLimitMb) {
                case 500:
                    sizeIndex = 0;
                    break;
                case 1024:
                    sizeIndex = 1;
                    break;
                case 2048:
                    sizeIndex = 2;
                    break;
            }
            sizeCombo.setSelectedIndex(sizeIndex);
            EBeanUtilities.added(sizeCombo, this.panel, comboX, rowY + LayoutMetrics.vGap / 2,
                    comboWidth, sizeCombo.getPreferredSize().height);

            rowY += LayoutMetrics.rowHeight + LayoutMetrics.vGap / 2;
            rowX = 2 * LayoutMetrics.hGap;

            ELabel pathLabel = new ELabel("备份目录:");
            pathLabel.added(this.panel, rowX, rowY);
            rowY += LayoutMetrics.rowHeight + LayoutMetrics.vGap / 2;

            rowX = 2 * LayoutMetrics.hGap;

            // The path area is one font line tall per wrapped line. A path 450 pixels wide with
            // 200 pixels available gives 450 / 200 = 2, plus 1 for the remainder, so 3 lines.
            int textWidth = EBeanUtilities.getTextWidth(backupPath, UIConstants.TITLE_FONT, 0, 0);
            int lineCount = textWidth / (dialogWidth - rowX);
            if (textWidth % (dialogWidth - rowX) > 0) {
                lineCount += 1;
            }
            int areaHeight = EBeanUtilities.getFontHeight(UIConstants.TITLE_FONT, 0) * lineCount;
            pathArea = new ETextArea(backupPath, this.panel, rowX, rowY, dialogWidth - rowX, areaHeight);

            rowY += areaHeight + 3 * LayoutMetrics.vGap;
            rowX = 2 * LayoutMetrics.hGap;

            int buttonWidth = fm.stringWidth("修改位置(M)...") + LayoutMetrics.hGap;
            changeLocationButton = new EButton("修改位置(M)...", 'M', this.panel, rowX, rowY, buttonWidth, this);
            changeLocationButton.addActionListener(this);

            rowX += fm.stringWidth("修改位置(M)...") + DialogMetrics2.leftMargin;
            buttonWidth = fm.stringWidth("查看备份(V)...") + LayoutMetrics.hGap;
            viewBackupButton = new EButton("查看备份(V)...", 'V', this.panel, rowX, rowY, buttonWidth, this);
            viewBackupButton.addActionListener(this);

            rowX += checkLabelWidth + LayoutMetrics.hGap;
            rowY += LayoutMetrics.rowHeight + 3 * LayoutMetrics.vGap;
        }

        // OK and Cancel are right-aligned on the current rowY. Cancel ends at dialogWidth, and OK
        // ends one button width plus a gap to its left.
        ok = new EButton("确定", this.panel,
                dialogWidth - 2 * LayoutMetrics.commandButtonWidth - LayoutMetrics.hGap, rowY, this);
        cancel = new EButton("取消", this.panel, dialogWidth - LayoutMetrics.commandButtonWidth, rowY, this);
        ok.addActionListener(this);

        setButton(ok, cancel);
        // The height is the top of the button row plus one row height.
        dialogHeight = rowY + LayoutMetrics.rowHeight;

        // Brings the control enabling and the history timer in line with the check box when the
        // dialog opens.
        if (!hasFixedPath) {
            updateControls(backupEnabled);
        }
    }

    /**
     * Reads a fixed 2000-byte block from Binder slot 0x2F. Only the text before the end marker is
     * parsed, so an empty block, or one whose marker sits at index 0 or is missing, leaves config
     * null and the fields at their defaults.
     */
    private void loadConfig() {
        byte[] buffer = new byte[2000];
        Binder.getInstance().read(0x2F, 2000, buffer);
        try {
            // 存储区中结束标记之前的内容为配置文本
            String payload = new String(buffer, "UTF-8");
            int footerIndex = payload.indexOf("!*(^&---!!");
            if (payload != null && footerIndex > 0) {
                payload = payload.substring(0, footerIndex);
                config = BackupConfig.parse(payload);
                retentionDays = config.getDayCount();
                sizeLimitMb = config.getSpaceSize();
                intervalMinutes = config.getIntervalTime();
                backupPath = config.getSavePath();
                backupEnabled = config.getAutoBackup();
                customServerEnabled = config.getUseDefUrl();
                optionFlag = config.getRoam();
                reserveOption = config.getUseAI();
                if (backupPath == null || backupPath.length() < 1) {
                    backupPath = defaultHistoryPath;
                }

                // When backup is enabled, the whole folder chain is created. Otherwise mkdir
                // creates only the last level, which fails if its parent is missing.
                File dir = new File(backupPath);
                if (!dir.exists() && backupEnabled) {
                    dir.mkdirs();
                }
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // getTotalSpace returns bytes, or 0 for a path that names no partition; dividing
                // twice by 1024 gives MB.
                freeSpaceMb = (int) (dir.getTotalSpace() / 1024L / 1024L);
                // Caps the stored limit to the disk. A 2048 MB limit becomes 1024 on a 1500 MB
                // partition, 500 on an 800 MB partition and 300 on a 300 MB partition.
                if (sizeLimitMb > freeSpaceMb) {
                    if (freeSpaceMb >= 1024) {
                        sizeLimitMb = 1024;
                    } else if (freeSpaceMb < 1024 && freeSpaceMb >= 500) {
                        sizeLimitMb = 500;
                    } else {
                        sizeLimitMb = freeSpaceMb;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the event source. The buttons, the backup check box and the size combo each
     * register this dialog as their listener.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Viewing creates the folder if it is missing while backup is checked. If backup is
        // unchecked it shows message w12071 but still tries to open the folder, and the dialog
        // closes either way.
        if (source == viewBackupButton) {
            File dir = new File(backupPath);
            if (!dir.exists()) {
                if (backupCheckBox.isSelected()) {
                    dir.mkdirs();
                } else {
                    MessageBox.show("w12071");
                }
            }
            try {
                // When OS_ARCH is 4, xdg-open runs directly. Other systems use Desktop.open and
                // fall back to xdg-open when that throws and OS is 1; errors from the fallback are
                // ignored.
                if (UIConstants.OS_ARCH == 4) {
                    Runtime.getRuntime().exec("xdg-open " + backupPath);
                } else {
                    Desktop.getDesktop().open(new File(backupPath));
                }
            } catch (Exception ex) {
                if (UIConstants.OS == 1) {
                    try {
                        Runtime.getRuntime().exec("xdg-open " + backupPath);
                    } catch (IOException ex2) {
                    }
                }
            }
            close();
        } else if (source == changeLocationButton) {
            // Relocation is refused with message w11861 while the history timer reports active
            // threads, because changeLocation moves the existing backup files.
            if (((HistoryTimer) this.app.getMainControl().historyTimer).hasActiveThreads()) {
                MessageBox.show("w11861");
                return;
            }
            changeLocation();
            // After a move, the path area is resized to the wrapped line count of the new path.
            int textWidth = EBeanUtilities.getTextWidth(backupPath, UIConstants.TITLE_FONT, 0, 0);
            int lineCount = textWidth / (dialogWidth - 2 * LayoutMetrics.hGap);
            if (textWidth % (dialogWidth - sizeCombo.getX()) > 0) {
                lineCount += 1;
            }
            int areaHeight = EBeanUtilities.getFontHeight(UIConstants.TITLE_FONT, 0) * lineCount;
            pathArea.setSize(dialogWidth - 2 * LayoutMetrics.hGap, areaHeight);
        } else if (source == ok) {
            // OK builds a fresh BackupConfig from the controls and fields and stores it. Nothing
            // is saved if validation fails.
            DocumentSettings docSettings = app.getOptions();
            Object configData = null;
            BackupConfig saveConfig;
            // Without the backup section, backup and useOption are saved as false, and interval,
            // retention, size and path keep their loaded values.
            if (hasFixedPath) {
                boolean useCustomUrl = customServerCheckBox == null ? false : customServerCheckBox.isSelected();
                String customUrl = customServerField == null ? "" : customServerField.getText();
                boolean useOption = false;
                // The license state and text are taken from the document settings only when OS is
                // 1; otherwise they are false and an empty string.
                boolean useLicense = UIConstants.OS == 1
                        ? docSettings.isLicenseEnabled()
                        : false;
                String licenseText = UIConstants.OS == 1 ? docSettings.getLicenseInfo() : "";

                boolean option = false;
                // option is true only when a radio group exists and its first entry is selected.
                if (this.radioGroup != null) {
                    option = this.radioGroup.getSelectIndex() == 0;
                }

                saveConfig = new BackupConfig(useCustomUrl, customUrl, useOption, false,
                        this.intervalMinutes, this.retentionDays, this.sizeLimitMb,
                        this.backupPath, useLicense, licenseText, option);
            } else {
                // Each hashCode case is confirmed with equals. A label outside the three known
                // ones leaves sizeLimitMb as the combo handler or loadConfig set it.
                String sizeLabel = sizeCombo.getSelectedItem().toString();
                switch (sizeLabel.hashCode()) {
                    case 49356:
                        if (sizeLabel.equals("1GB")) {
                            sizeLimitMb = 1024;
                        }
                        break;
                    case 50317:
                        if (sizeLabel.equals("2GB")) {
                            sizeLimitMb = 2048;
                        }
                        break;
                    case 50425162:
                        if (sizeLabel.equals("500MB")) {
                            sizeLimitMb = 500;
                        }
                        break;
                }

                // If the check box differs from the loaded state, updateControls starts or stops
                // the history timer to match before anything is saved.
                boolean nowBackupEnabled = backupCheckBox.isSelected();
                if (nowBackupEnabled != backupEnabled) {
                    updateControls(nowBackupEnabled);
                }

                // validateInputs returns true for an out-of-range spinner. OK then returns with
                // the dialog still open and nothing written.
                if (validateInputs()) {
                    return;
                }

                boolean useCustomUrl = customServerCheckBox == null ? false : customServerCheckBox.isSelected();
                String customUrl = customServerField == null ? "" : customServerField.getText();

                boolean useOption = optionCheckBox == null ? false : optionCheckBox.isSelected();
                boolean backupEnabledUi = backupCheckBox == null ? false : backupCheckBox.isSelected();

                boolean useLicense = UIConstants.OS == 1
                        ? docSettings.isLicenseEnabled()
                        : false;
                String licenseText = UIConstants.OS == 1 ? docSettings.getLicenseInfo() : "";

                boolean option = false;
                if (this.radioGroup != null) {
                    option = this.radioGroup.getSelectIndex() == 0;
                }

                saveConfig = new BackupConfig(useCustomUrl, customUrl, useOption, backupEnabledUi,
                        this.intervalMinutes, this.retentionDays, this.sizeLimitMb,
                        this.backupPath, useLicense, licenseText, option);
            }

            // The serialized config plus the end marker is written as UTF-8 to the same slot and
            // size that loadConfig reads, so the next load finds the marker.
            try {
                Binder.getInstance().write(0x2F, 2000,
                        new StringBuilder(String.valueOf(saveConfig.toString()))
                                .append("!*(^&---!!").toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            // confirmed is set after the write attempt, and then the dialog closes.
            confirmed = true;
            close();
        } else if (source == backupCheckBox) {
            if (backupCheckBox.isSelected()) {
                retentionDaysSpinner.setEnabled(true);
                intervalMinutesSpinner.setEnabled(true);
                sizeCombo.setEnabled(true);
                changeLocationButton.setEnabled(true);
            } else {
                retentionDaysSpinner.setEnabled(false);
                intervalMinutesSpinner.setEnabled(false);
                sizeCombo.setEnabled(false);
                changeLocationButton.setEnabled(false);
            }
        } else if (source == sizeCombo) {
            switch (sizeCombo.getSelectedIndex()) {
                case 0:
                    sizeLimitMb = 500;
                    break;
                case 1:
                    sizeLimitMb = 1024;
                    break;
                case 2:
                    sizeLimitMb = 2048;
                    break;
            }
        }
    }

    /**
     * Handles only the custom-server check box: its state enables or disables the address field.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == customServerCheckBox) {
            customServerField.setEnabled(customServerCheckBox.isSelected());
        }
    }

    /**
     * Asks for a folder, appends a History subfolder, moves the entries of the old backup folder
     * into it and deletes the old folder. It returns true only when a folder was chosen.
     */
    private boolean changeLocation() {
        File selectedFile = null;
        // When OS is 1, the shared file chooser is used and its first selection is taken. Other
        // systems use a folder-only save dialog whose resources are released after the choice.
        if (UIConstants.OS == 1) {
            File[] files = FileDialogs.chooseFiles(this, this.app, FileSaveDialog.recentLimit,
                    false, "修改位置", null, null, false);
            if (files != null && files.length > 0) {
                selectedFile = files[0];
            }
        } else {
            FileSaveDialog saveDlg = new FileSaveDialog(this.app, this, "", true);
            saveDlg.addFilter(new FileFilter("    ", "All EIO files"));
            saveDlg.setFolderOnlyLayout();
            saveDlg.setConfirmMode();
            saveDlg.setDialogTitle("修改位置");
            if (UIConstants.OS == 1) {
                saveDlg.fileTable.added(saveDlg.contentPanel, ScreenMetrics.insetX,
                        UIConstants.DPIAdjust(48) + LayoutMetrics.vGap
                                + FileChooserDialog.toolbarHeight);
            }
            saveDlg.show();
            selectedFile = saveDlg.chooseFile();
            saveDlg.releaseResources();
        }

        if (selectedFile != null) {
            String oldPath = backupPath;
            String absPath = selectedFile.getAbsolutePath();
            String newPath;
            // Makes sure there is exactly one separator before the folder name and a trailing one,
            // so file names can be appended directly. Both /data and /data/ give /data/History/.
            if (absPath.endsWith(File.separator)) {
                newPath = absPath + historyFolderName + File.separatorChar;
            } else {
                newPath = absPath + File.separatorChar + historyFolderName + File.separatorChar;
            }
            File newDir = new File(newPath);
            if (!newDir.exists()) {
                DocumentFileKit.ensureDirectory(newPath);
            }
            // backupPath and the text area change now, but the path is stored only when OK is
            // pressed.
            backupPath = newPath;
            pathArea.setText(backupPath);
            // The files are moved from this point on, so Cancel is relabelled as a close button.
            cancel.setText("关闭");
            // Shows the wait cursor while the move runs.
            setCursor(Cursor.getPredefinedCursor(3));
            File oldDir = new File(oldPath);
            File[] files = oldDir.listFiles();
            int size = files != null ? files.length : 0;
            for (int i = 0; i < size; i++) {
                File file = files[i];
                // Each entry is copied, natively when OS is 0 and through AppState.copyToFolder
                // otherwise, and is then deleted from the old folder.
                if (file.exists() && newDir.exists()) {
                    if (UIConstants.OS == 0) {
                        ENativeMethods.copyFile(file.getAbsolutePath(), newPath.concat(file.getName()));
                    } else {
                        AppState.copyToFolder(file, newDir, 0, -1L);
                    }
                    file.delete();
                }
            }
            // File.delete removes a directory only when it is empty.
            oldDir.delete();
            setCursor(Cursor.getDefaultCursor());
            return true;
        }
        return false;
    }

    /**
     * Checks both spinners against the ranges set in buildControls and returns true at the first
     * failure, before any field changes. Otherwise it records whether each value changed; for
     * example, retention 30 with the spinner at 45 sets retentionChanged and makes retentionDays
     * 45.
     */
    private boolean validateInputs() {
        if (DlgUtility.checkOutOfRange(this, 999, 0, retentionDaysSpinner, "", false)) {
            return true;
        }
        if (DlgUtility.checkOutOfRange(this, 120, 1, intervalMinutesSpinner, "", false)) {
            return true;
        }
        int newRetention = (int) retentionDaysSpinner.getValue();
        retentionChanged = retentionDays != newRetention;
        retentionDays = newRetention;
        int newInterval = (int) intervalMinutesSpinner.getValue();
        intervalChanged = intervalMinutes != newInterval;
        intervalMinutes = newInterval;
        return false;
    }

    @Override
    public boolean isOK() {
        return confirmed;
    }

    public int getRetentionDays() {
        return retentionDays;
    }

    public int getSizeLimit() {
        return sizeLimitMb;
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    /**
     * isRetentionChanged and isIntervalChanged are set by validateInputs during OK, and both are
     * false before that.
     */
    public boolean isRetentionChanged() {
        return retentionChanged;
    }

    public boolean isPathChanged() {
        return pathChanged;
    }

    public boolean isIntervalChanged() {
        return intervalChanged;
    }

    @Override
    public void selected(EButtonGroup group, int index) {
    }

    /**
     * Detaches this dialog from the combo, spinners, buttons and check box and drops those
     * references and the path, so the controls no longer call back into it.
     */
    @Override
    public void extraAction() {
        if (sizeCombo != null) {
            sizeCombo.removeActionListener(this);
            sizeCombo.clearReference();
            sizeCombo = null;
        }
        if (retentionDaysSpinner != null) {
            retentionDaysSpinner.removeChangeListener(this);
            retentionDaysSpinner.clearReference();
            retentionDaysSpinner = null;
        }
        if (intervalMinutesSpinner != null) {
            intervalMinutesSpinner.removeChangeListener(this);
            intervalMinutesSpinner.clearReference();
            intervalMinutesSpinner = null;
        }
        if (viewBackupButton != null) {
            viewBackupButton.removeActionListener(this);
            viewBackupButton = null;
        }
        if (changeLocationButton != null) {
            changeLocationButton.removeActionListener(this);
            changeLocationButton = null;
        }
        if (pathArea != null) {
            pathArea.clearReference();
            pathArea = null;
        }
        if (backupCheckBox != null) {
            backupCheckBox.removeActionListener(this);
            backupCheckBox = null;
        }
        backupPath = "";
    }

    /**
     * Reads the check box state directly. When it is checked, this enables the four backup
     * controls and starts the history timer if it is stopped; otherwise it disables them and stops
     * a running timer. If the main control or the timer is missing, the timer step is skipped.
     */
    private void updateControls(boolean enable) {
        if (backupCheckBox.isSelected()) {
            retentionDaysSpinner.setEnabled(true);
            intervalMinutesSpinner.setEnabled(true);
            sizeCombo.setEnabled(true);
            changeLocationButton.setEnabled(true);
            if (this.app.getMainControl() != null && this.app.getMainControl().historyTimer != null
                    && !this.app.getMainControl().historyTimer.isRunning()) {
                this.app.getMainControl().historyTimer.start();
            }
        } else {
            retentionDaysSpinner.setEnabled(false);
            intervalMinutesSpinner.setEnabled(false);
            sizeCombo.setEnabled(false);
            changeLocationButton.setEnabled(false);
            if (this.app.getMainControl() != null && this.app.getMainControl().historyTimer != null
                    && this.app.getMainControl().historyTimer.isRunning()) {
                this.app.getMainControl().historyTimer.stop();
            }
        }
    }
}
