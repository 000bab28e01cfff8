/*
 * Modal dialog for file-backup settings: whether backup is on, the save interval in minutes, how
 * many days backups are kept, a size cap of 500 MB, 1 GB or 2 GB, and the backup folder. Both
 * constructors call loadSettings before buildLayout, so the controls start from the stored
 * options. setBackupEnabled then matches the controls and the document manager's timer to the
 * checkbox. actionPerformed dispatches on the event source. OK validates the spinners, writes the
 * values back to the options, passes them to saveSettings and closes. Picking a new folder takes
 * effect at once: the path is stored and existing backups are moved before OK is pressed.
 */
package app.backup.settings;

import app.shape.menu.FileDialogs;
import app.settings.DocumentSettings;
import app.dalsavia.AppState;
import app.filedialog.FileChooserDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.HistoryTimer;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;
import app.dialog.geometry.ScreenMetrics;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackupDialog extends EDialog implements ActionListener, ChangeListener {
    /**
     * Starting sizes only: buildLayout recomputes both before init reads them, and because they
     * are static the last computed size is kept for later instances.
     */
    private static int DIALOG_WIDTH = UIConstants.DPIAdjust(200);
    private static int DIALOG_HEIGHT = UIConstants.DPIAdjust(200);
    /**
     * Layout state handed to EDialog.init and replaced by its return value; it is static, so every
     * instance of the dialog shares it.
     */
    private static int dialogState;
    private static String default_save_path = AppPaths.getPath(6);
    private static String History = "History";
    /**
     * Fallback backup folder, used when the stored path is null or empty; it is built once at
     * class load as default_save_path, a separator, then "History".
     */
    private static String temp_save_dir = default_save_path + File.separatorChar + History;
    private AppContext2 appContext;
    private EDialog parentDialog;
    private ETextArea pathArea;
    private EComboBox sizeCombo;
    private ESpinner retainDaysSpinner;
    private ESpinner intervalSpinner;
    private EButton viewButton;
    private EButton locationButton;
    private ECheckBox enableCheck;
    /**
     * Current backup folder. A folder picked in chooseBackupPath replaces it with a path ending in
     * a separator, so file names can be appended directly.
     */
    private String backupPath;
    /**
     * Total size, not free space, of the volume holding the backup folder, in MB; it is used only
     * to cap sizeLimit in loadSettings.
     */
    private int diskTotalMb;
    /**
     * Size cap in MB: 500, 1024 or 2048 from the combo, or the disk total when that is below 500.
     */
    private int sizeLimit;
    private int retainDays;
    private int intervalMinutes;
    /**
     * Combo index for sizeLimit; it stays 0 when sizeLimit matches none of the three listed sizes.
     */
    private int selectedSizeIndex;
    /**
     * Set only when OK passes validation, and reported by isOK.
     */
    private boolean confirmed;
    /**
     * Set by validateSpinners by comparing each new spinner value with the previous one.
     */
    private boolean daysChanged;
    private boolean sizeChanged;
    private boolean intervalChanged;
    private boolean backupEnabled;

    /**
     * Keeps the owning dialog so chooseBackupPath can relabel its cancel button. loadSettings must
     * run before buildLayout, which reads intervalMinutes, sizeLimit and backupPath.
     * setBackupEnabled must run after it, because it touches the controls that buildLayout
     * creates.
     */
    public BackupDialog(AppContext2 appContext, EDialog owner) {
        super(owner, true);
        this.backupPath = "";

        this.appContext = appContext;
        this.parentDialog = owner;

        loadSettings();
        buildLayout();
        setBackupEnabled(this.backupEnabled);

        setTitle("文件备份");
        // init runs after buildLayout has set DIALOG_WIDTH and DIALOG_HEIGHT, so it gets the final
        // size.
        dialogState = init(dialogState, DIALOG_WIDTH, DIALOG_HEIGHT);

        show();
    }

    /**
     * Same steps as the owner-taking constructor, with the main window as owner; parentDialog
     * stays null, so no outer button is relabelled.
     */
    public BackupDialog(AppContext2 appContext) {
        super(appContext.mainWindow, true);
        this.backupPath = "";

        this.appContext = appContext;

        loadSettings();
        buildLayout();
        setBackupEnabled(this.backupEnabled);

        setTitle("文件备份");
        dialogState = init(dialogState, DIALOG_WIDTH, DIALOG_HEIGHT);

        show();
    }

    /**
     * Places the rows from the top down, moving each row by rowHeight plus half a vGap. The dialog
     * width comes from measured text, and the height is set from the last row at the end.
     */
    private void buildLayout() {
        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

        // Button widths are the measured label text plus one hGap of padding on each side.
        int viewLabelWidth = metrics.stringWidth("查看备份文件(V)...") + (2 * LayoutMetrics.hGap);
        int clearLabelWidth = metrics.stringWidth("清除历史记录(H)") + (2 * LayoutMetrics.hGap);
        int locationLabelWidth = metrics.stringWidth("修改位置(M)...") + (2 * LayoutMetrics.hGap);

        int labelWidth = metrics.stringWidth("空间大小(S):") + DialogMetrics2.spinnerWidth + metrics.stringWidth("MB") + (2 * LayoutMetrics.hGap);
        labelWidth = Math.max(labelWidth, metrics.stringWidth("保存时间(K):") + DialogMetrics2.spinnerWidth + (2 * LayoutMetrics.hGap));

        // Fits the view button plus OK and Cancel on one row: with a view width of 120,
        // buttonWidth 70 and hGap 5, this gives 120 + 140 + 30 = 290.
        DIALOG_WIDTH = viewLabelWidth + (2 * LayoutMetrics.buttonWidth) + (6 * LayoutMetrics.hGap);

        int padding = 0;
        int offsetY = 0;

        // Reads the flag again from the options, uses it as the checkbox's starting state, and
        // stores it back unchanged.
        this.backupEnabled = this.appContext.getOptions().getRegFlag46();
        this.enableCheck = new ECheckBox("启用文件备份(B)", this.backupEnabled, 'B', this);
        this.enableCheck.added(this.panel, padding, offsetY);
        this.enableCheck.addActionListener(this);
        this.appContext.getOptions().setRegFlag46(this.backupEnabled);

        int labelStartX = padding + (2 * LayoutMetrics.hGap);
        int rowTop = offsetY + LayoutMetrics.rowHeight + (LayoutMetrics.vGap / 2);

        ELabel intervalLabel = new ELabel("保存间隔(T):", 'T');
        intervalLabel.added(this.panel, labelStartX, rowTop);

        // The spinner starts four gaps to the right of the label's width, so the label must be
        // added first.
        int spinnerStartX = intervalLabel.getWidth() + (4 * LayoutMetrics.hGap);
        this.intervalSpinner = new ESpinner(this.intervalMinutes, 1, DialogMetrics2.spinnerWidth);
        // Interval range is 1 to 120 minutes, the same bounds validateSpinners checks.
        this.intervalSpinner.setLimit((double) 1, (double) 120, true, false, this.intervalMinutes);
        this.intervalSpinner.added(this.panel, spinnerStartX, rowTop, null, 0, this);
        intervalLabel.setLabelFor(this.intervalSpinner);

        int unitStartX = spinnerStartX + (DialogMetrics2.spinnerWidth + (LayoutMetrics.hGap / 2));
        new ELabel("分钟").added(this.panel, unitStartX, rowTop);

        rowTop += LayoutMetrics.rowHeight + (LayoutMetrics.vGap / 2);

        labelStartX = 2 * LayoutMetrics.hGap;
        ELabel retainLabel = new ELabel("保存时间(K):", 'K');
        retainLabel.added(this.panel, labelStartX, rowTop);

        spinnerStartX = retainLabel.getWidth() + (4 * LayoutMetrics.hGap);
        this.retainDays = this.appContext.getOptions().getRegValue41();
        this.retainDaysSpinner = new ESpinner(this.retainDays, 1, DialogMetrics2.spinnerWidth);
        // Retention range is 0 to 999 days, matching the check in validateSpinners.
        this.retainDaysSpinner.setLimit((double) 0, (double) 999, true, false, this.retainDays);
        this.retainDaysSpinner.added(this.panel, spinnerStartX, rowTop, null, 0, this);
        retainLabel.setLabelFor(this.retainDaysSpinner);

        unitStartX = spinnerStartX + (DialogMetrics2.spinnerWidth + (LayoutMetrics.hGap / 2));
        new ELabel("天").added(this.panel, unitStartX, rowTop);

        rowTop += LayoutMetrics.rowHeight + (LayoutMetrics.vGap / 2);

        labelStartX = 2 * LayoutMetrics.hGap;
        ELabel sizeLabel = new ELabel("空间大小(S):", 'S');
        sizeLabel.added(this.panel, labelStartX, rowTop);
        sizeLabel.setLabelFor(this.sizeCombo);

        // Uses the interval label's width, so the combo lines up with the spinner column above it.
        spinnerStartX = intervalLabel.getWidth() + (4 * LayoutMetrics.hGap);
        // The combo takes a quarter of the dialog width minus one gap.
        int comboWidth = (DIALOG_WIDTH - LayoutMetrics.hGap) / 4;
        String[] sizes = {"500MB", "1GB", "2GB"};
        this.sizeCombo = new EComboBox(sizes, comboWidth);
        this.sizeCombo.setOpaque(false);
        this.sizeCombo.addActionListener(this);

        // Maps the loaded MB limit to a combo index; a capped value such as 300 matches no case
        // and leaves the index as it was.
        switch (this.sizeLimit) {
            case 500:
                this.selectedSizeIndex = 0;
                break;
            case 1024:
                this.selectedSizeIndex = 1;
                break;
            case 2048:
                this.selectedSizeIndex = 2;
                break;
            default:
                break;
        }

        this.sizeCombo.setSelectedIndex(this.selectedSizeIndex);
        EBeanUtilities.added(this.sizeCombo, this.panel, spinnerStartX, rowTop + (LayoutMetrics.vGap / 2), comboWidth, this.sizeCombo.getPreferredSize().height);

        rowTop += LayoutMetrics.rowHeight + (LayoutMetrics.vGap / 2);

        labelStartX = 2 * LayoutMetrics.hGap;
        new ELabel("备份目录:").added(this.panel, labelStartX, rowTop);

        rowTop += LayoutMetrics.rowHeight + (LayoutMetrics.vGap / 2);

        labelStartX = 2 * LayoutMetrics.hGap;
        // The number of lines for the path is the ceiling of its pixel width over the width
        // available: 650 px in 280 px gives 2 with remainder 90, so 3 lines.
        int pathWidth = EBeanUtilities.getTextWidth(this.backupPath, UIConstants.TITLE_FONT, 0, 0);
        int pathHeight = pathWidth / (DIALOG_WIDTH - labelStartX);

        if (pathWidth % (DIALOG_WIDTH - labelStartX) > 0) {
            pathHeight++;
        }

        this.pathArea = new ETextArea(this.backupPath, this.panel, labelStartX, rowTop, DIALOG_WIDTH - labelStartX,
                (EBeanUtilities.getFontHeight(UIConstants.TITLE_FONT, 0) * pathHeight));

        // The next row starts below the path area's actual height plus three vGaps.
        rowTop += ((pathHeight * EBeanUtilities.getFontHeight(UIConstants.TITLE_FONT, 0)) + (3 * LayoutMetrics.vGap));
        labelStartX = 2 * LayoutMetrics.hGap;
        this.locationButton = new EButton("修改位置(M)...", 'M', this.panel, labelStartX, rowTop, locationLabelWidth, this);
        this.locationButton.addActionListener(this);

        padding = 0;
        rowTop += LayoutMetrics.rowHeight + (3 * LayoutMetrics.vGap);
        this.viewButton = new EButton("查看备份文件(V)...", 'V', this.panel, padding, rowTop, viewLabelWidth, this);
        this.viewButton.addActionListener(this);

        padding += viewLabelWidth + LayoutMetrics.hGap;
        // Right-aligns the buttons: Cancel ends at DIALOG_WIDTH, and OK sits one button width plus
        // one hGap to its left.
        this.ok = new EButton("确定", this.panel, DIALOG_WIDTH - (2 * LayoutMetrics.buttonWidth) - LayoutMetrics.hGap, rowTop, this);
        this.cancel = new EButton("取消", this.panel, DIALOG_WIDTH - LayoutMetrics.buttonWidth, rowTop, this);

        this.ok.addActionListener(this);
        this.setButton(this.ok, this.cancel);

        // The height ends one row below the top of the button row.
        DIALOG_HEIGHT = rowTop + LayoutMetrics.rowHeight;
    }

    /**
     * Reads the stored retention, size and interval values and the folder, falling back to
     * temp_save_dir. The folder is created only when backup is enabled. sizeLimit is then capped
     * to what the volume can hold.
     */
    private void loadSettings() {
        this.retainDays = appContext.getOptions().getRegValue41();
        this.sizeLimit = appContext.getOptions().getRegValue40();
        this.intervalMinutes = appContext.getOptions().getRegValue10(this.appContext.getDocumentManager());

        this.backupPath = this.appContext.getOptions().getRegCode();

        if (this.backupPath == null || this.backupPath.length() < 1) {
            this.backupPath = temp_save_dir;
        }

        this.backupEnabled = this.appContext.getOptions().getRegFlag46();

        File backupDir = new File(this.backupPath);
        if (!backupDir.exists() && this.backupEnabled) {
            backupDir.mkdirs();
        }

        // A folder that does not exist names no partition, so getTotalSpace gives 0 and the last
        // branch below applies.
        this.diskTotalMb = (int) (backupDir.getTotalSpace() / 1024L / 1024L);

        // Caps an oversized limit: a stored 2048 on a 1500 MB volume becomes 1024, on 800 MB it
        // becomes 500, and on 300 MB it becomes 300 with index 0.
        if (this.sizeLimit > this.diskTotalMb) {
            if (this.diskTotalMb >= 1024) {
                this.sizeLimit = 1024;
            } else if (this.diskTotalMb < 1024 && this.diskTotalMb >= 500) {
                this.sizeLimit = 500;
            } else {
                this.sizeLimit = this.diskTotalMb;
                this.selectedSizeIndex = 0;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // If the folder is missing, it is created when the checkbox is ticked and a message is
        // shown otherwise. The open is still attempted, and the dialog then closes without saving.
        if (source == viewButton) {
            File backupDir = new File(this.backupPath);
            if (!backupDir.exists()) {
                if (this.enableCheck.isSelected()) {
                    backupDir.mkdirs();
                } else {
                    MessageBox.show("w12071");
                }
            }

            try {
                // With OS_ARCH 4 the folder is opened with the xdg-open command, otherwise through
                // Desktop. On failure, the xdg-open attempt is repeated only when OS is 1, and any
                // other failure is ignored.
                if (UIConstants.OS_ARCH == 4) {
                    Runtime.getRuntime().exec(new String[] {"xdg-open", this.backupPath});
                } else {
                    Desktop.getDesktop().open(new File(this.backupPath));
                }
            } catch (Exception ex) {
                if (UIConstants.OS == 1) {
                    try {
                        Runtime.getRuntime().exec(new String[] {"xdg-open", this.backupPath});
                    } catch (IOException ex1) {
                    }
                }
            }

            this.close();
        } else if (source == locationButton) {
            // Refuses to change the folder while the HistoryTimer reports active threads; the cast
            // requires that the timer is a HistoryTimer.
            if (((HistoryTimer) this.appContext.getDocumentManager().autoCloseTimer).hasActiveThreads()) {
                MessageBox.show("w11861");
                return;
            }

            // The return value is not used; the path area is resized to the current path either
            // way, with the same line-count rule as in buildLayout.
            this.chooseBackupPath();

            int pathWidth = EBeanUtilities.getTextWidth(this.backupPath, UIConstants.TITLE_FONT, 0, 0);
            int pathHeight = pathWidth / (DIALOG_WIDTH - (2 * LayoutMetrics.hGap));

            if (pathWidth % (DIALOG_WIDTH - (2 * LayoutMetrics.hGap)) > 0) {
                pathHeight++;
            }

            this.pathArea.setSize(DIALOG_WIDTH - (2 * LayoutMetrics.hGap), EBeanUtilities.getFontHeight(UIConstants.TITLE_FONT, 0) * pathHeight);
        } else if (source == this.ok) {
            // The checkbox change is applied first, so the option flag and the timer follow it
            // even when spinner validation fails below.
            boolean checked = this.enableCheck.isSelected();
            if (checked != this.backupEnabled) {
                this.setBackupEnabled(checked);
            }

            // validateSpinners returns true on out-of-range input. false means the fields now hold
            // the new values, which are written to the options.
            if (!this.validateSpinners()) {
                this.appContext.getOptions().setRegValue41(this.retainDays);
                this.appContext.getOptions().setRegValue40(this.sizeLimit);
                this.appContext.getOptions().setAutoSaveInterval(this.appContext.getDocumentManager(), this.intervalMinutes);

                this.saveSettings();

                this.confirmed = true;
                this.close();
                return;
            }

            // invalid spinner input keeps the dialog open; only the chosen size is taken over
            switch (this.sizeCombo.getSelectedItem().toString()) {
                case "1GB":
                    this.sizeLimit = 1024;
                    break;
                case "2GB":
                    this.sizeLimit = 2048;
                    break;
                case "500MB":
                    this.sizeLimit = 500;
                    break;
                default:
                    break;
            }
        } else if (source == enableCheck) {
            // Only enables or disables the controls; the option flag and the timer change when OK
            // is pressed.
            if (this.enableCheck.isSelected()) {
                this.retainDaysSpinner.setEnabled(true);
                this.intervalSpinner.setEnabled(true);
                this.sizeCombo.setEnabled(true);
                this.locationButton.setEnabled(true);
            } else {
                this.retainDaysSpinner.setEnabled(false);
                this.intervalSpinner.setEnabled(false);
                this.sizeCombo.setEnabled(false);
                this.locationButton.setEnabled(false);
            }
        } else if (source == this.sizeCombo) {
            // Combo index to MB: 0 gives 500, 1 gives 1024 and 2 gives 2048.
            switch (this.sizeCombo.getSelectedIndex()) {
                case 0:
                    this.sizeLimit = 500;
                    break;
                case 1:
                    this.sizeLimit = 1024;
                    break;
                case 2:
                    this.sizeLimit = 2048;
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
    }

    private void onEnabledChanged(boolean enabled) {
    }

    /**
     * Returns true when a folder was picked. OS 1 uses a file chooser, and other systems use a
     * FileSaveDialog limited to folders. The choice becomes the History subfolder of the picked
     * folder, is stored in the options at once, and the old backups are moved into it.
     */
    private boolean chooseBackupPath() {
        int os = UIConstants.OS;
        File selectedFolder = null;

        if (UIConstants.OS == 1) {
            File[] selectedFiles = FileDialogs.chooseFiles(this, this.appContext, FileSaveDialog.recentLimit, false, "修改位置", null, null, false);
            if (selectedFiles != null && selectedFiles.length > 0) {
                selectedFolder = selectedFiles[0];
            }
        } else {
            FileSaveDialog saveDialog = new FileSaveDialog(this.appContext, this, "", true);
            saveDialog.addFilter(new FileFilter("    ", "All EIO files"));
            saveDialog.setFolderOnlyLayout();
            saveDialog.setConfirmMode();
            saveDialog.setDialogTitle("修改位置");
            if (UIConstants.OS == 1) {
                saveDialog.fileTable.added(saveDialog.contentPanel, ScreenMetrics.leftMargin, UIConstants.DPIAdjust(48) + LayoutMetrics.vGap + FileChooserDialog.toolbarHeight);
            }

            saveDialog.show();
            // The chosen file is read right after show, so show must block until the user
            // finishes; resources are released only after that.
            selectedFolder = saveDialog.chooseFile();
            saveDialog.releaseResources();
        }

        if (selectedFolder != null) {
            String oldPath = this.backupPath;
            String selectedPath = selectedFolder.getAbsolutePath();
            String targetDir;

            // Always ends in a separator: "/data/docs" becomes "/data/docs/History/", and a picked
            // path that already ends in a separator gets no second one.
            if (selectedPath.endsWith(File.separator)) {
                targetDir = selectedPath + History + File.separatorChar;
            } else {
                targetDir = selectedPath + File.separatorChar + History + File.separatorChar;
            }

            File targetFolder = new File(targetDir);
            if (!targetFolder.exists()) {
                DocumentFileKit.ensureDirectory(targetDir);
            }

            this.backupPath = targetDir;

            // Stored at once, outside the OK path, so Cancel can no longer undo it; that is why
            // the cancel buttons are relabelled next.
            this.appContext.getOptions().setRegCode(this.backupPath);
            this.pathArea.setText(this.backupPath);
            this.cancel.setText("关闭");
            if (this.parentDialog != null) {
                this.parentDialog.cancel.setText("关闭");
            }

            // Cursor type 3 is java.awt.Cursor.WAIT_CURSOR, shown while files are moved.
            this.setCursor(Cursor.getPredefinedCursor(3));

            // move the existing backups into the new folder
            File oldFolder = new File(oldPath);
            // listFiles returns null when the old folder is missing or not a directory, so the
            // count is 0 and nothing is moved.
            File[] oldFiles = oldFolder.listFiles();
            int fileCount = oldFiles != null ? oldFiles.length : 0;

            for (int i = 0; i < fileCount; i++) {
                File oldFile = oldFiles[i];
                // Each entry is copied only while both it and the target exist. OS 0 copies with a
                // native call to the target path plus the file name, other systems use
                // AppState.copyToFolder, and the source is deleted afterwards.
                if (oldFile.exists() && targetFolder.exists()) {
                    if (UIConstants.OS == 0) {
                        ENativeMethods.copyFile(oldFile.getAbsolutePath(), targetDir.concat(oldFile.getName()));
                    } else {
                        AppState.copyToFolder(oldFile, targetFolder, 0, -1L);
                    }

                    oldFile.delete();
                }
            }

            // File.delete removes a directory only when it is empty, so the old folder stays if
            // any entry remains in it.
            oldFolder.delete();
            this.setCursor(Cursor.getDefaultCursor());
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first spinner that DlgUtility.checkOutOfRange reports, checking days
     * with bounds 999 and 0 and then the interval with 120 and 1, and leaves the fields unchanged.
     * Otherwise it stores both values and sets the change flags: days going from 30 to 45 sets
     * daysChanged and retainDays to 45.
     */
    private boolean validateSpinners() {
        if (DlgUtility.checkOutOfRange(this, 999, 0, this.retainDaysSpinner, "", false)) {
            return true;
        }

        if (DlgUtility.checkOutOfRange(this, 120, 1, this.intervalSpinner, "", false)) {
            return true;
        }

        int newDays = (int) this.retainDaysSpinner.getValue();
        this.daysChanged = this.retainDays != newDays;
        this.retainDays = newDays;

        int newInterval = (int) this.intervalSpinner.getValue();
        this.intervalChanged = this.intervalMinutes != newInterval;
        this.intervalMinutes = newInterval;

        return false;
    }

    @Override
    public boolean isOK() {
        return this.confirmed;
    }

    public int getRetainDays() {
        return this.retainDays;
    }

    public int getSizeLimit() {
        return this.sizeLimit;
    }

    public int getIntervalMinutes() {
        return this.intervalMinutes;
    }

    /**
     * Change flags reflect the last successful validation and are false before one.
     */
    public boolean isDaysChanged() {
        return this.daysChanged;
    }

    public boolean isSizeChanged() {
        return this.sizeChanged;
    }

    public boolean isIntervalChanged() {
        return this.intervalChanged;
    }

    /**
     * Removes this dialog as a listener, clears the control references and resets backupPath.
     * After it runs, handlers that use those controls can no longer work.
     */
    @Override
    public void extraAction() {
        if (this.sizeCombo != null) {
            this.sizeCombo.removeActionListener(this);
            this.sizeCombo.clearReference();
            this.sizeCombo = null;
        }

        if (this.retainDaysSpinner != null) {
            this.retainDaysSpinner.removeChangeListener(this);
            this.retainDaysSpinner.clearReference();
            this.retainDaysSpinner = null;
        }

        if (this.intervalSpinner != null) {
            this.intervalSpinner.removeChangeListener(this);
            this.intervalSpinner.clearReference();
            this.intervalSpinner = null;
        }

        if (this.viewButton != null) {
            this.viewButton.removeActionListener(this);
            this.viewButton = null;
        }

        if (this.locationButton != null) {
            this.locationButton.removeActionListener(this);
            this.locationButton = null;
        }

        if (this.pathArea != null) {
            this.pathArea.clearReference();
            this.pathArea = null;
        }

        if (this.enableCheck != null) {
            this.enableCheck.removeActionListener(this);
            this.enableCheck = null;
        }

        this.backupPath = "";
    }

    /**
     * Combines the registration and licence state from the options with the backup values into a
     * BackupConfig. Its toString plus a fixed suffix is encoded as UTF-8 and written through
     * Binder. The interval and days are read from the spinners and the path from the text area,
     * not from the fields.
     */
    private void saveSettings() {
        Binder binder = null;
        DocumentSettings settings = this.appContext.getOptions();
        boolean registered = settings.isRegisteredCopy();
        String licenseInfo = settings.getLicenseInfo();
        boolean regFlag47 = settings.getRegFlag47();
        boolean enabled = this.enableCheck.isSelected();
        // The activation flag and licence type are read only when OS is 1; otherwise false and an
        // empty string are stored.
        boolean activated = UIConstants.OS == 1 ? settings.isActivated() : false;
        String licenseType = UIConstants.OS == 1 ? settings.getLicenseType() : "";

        int interval = (int) this.intervalSpinner.getValue();
        int days = (int) this.retainDaysSpinner.getValue();
        int limit = this.sizeLimit;
        String path = this.pathArea.getText();
        boolean evaluation = settings.isEvaluationCopy();
        BackupConfig config = new BackupConfig(registered, licenseInfo, regFlag47, enabled, interval, days, limit, path, activated, licenseType, evaluation);

        try {
            binder = Binder.getInstance();
            String payload = config.toString() + "!*(^&---!!";
            binder.write(47, 2000, payload.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            return;
        }
    }

    /**
     * Stores the given flag, but enables the controls from the checkbox state. The document
     * manager's timer is started only if it is not already running, and stopped only if it is
     * running; a missing manager or timer is skipped.
     */
    private void setBackupEnabled(boolean enabled) {
        this.appContext.getOptions().setRegFlag46(enabled);
        if (this.enableCheck.isSelected()) {
            this.retainDaysSpinner.setEnabled(true);
            this.intervalSpinner.setEnabled(true);
            this.sizeCombo.setEnabled(true);
            this.locationButton.setEnabled(true);
            if (this.appContext.getDocumentManager() != null && this.appContext.getDocumentManager().autoCloseTimer != null && !this.appContext.getDocumentManager().autoCloseTimer.isRunning()) {
                this.appContext.getDocumentManager().autoCloseTimer.start();
            }
        } else {
            this.retainDaysSpinner.setEnabled(false);
            this.intervalSpinner.setEnabled(false);
            this.sizeCombo.setEnabled(false);
            this.locationButton.setEnabled(false);
            if (this.appContext.getDocumentManager() != null && this.appContext.getDocumentManager().autoCloseTimer != null && this.appContext.getDocumentManager().autoCloseTimer.isRunning()) {
                this.appContext.getDocumentManager().autoCloseTimer.stop();
            }
        }
    }
}
